// Stand-in for BeeFramework (the other version's framework): writes an uncaught exception's stack
// trace to a file in the given folder, then passes it on to the handler that was set before.
package com.BeeFramework.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;
	private final String localPath;

	/** url is where logs would be uploaded; nothing is uploaded. */
	public CustomExceptionHandler(String localPath, String url) {
		this.localPath = localPath;
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A screen made again sets a new handler; it takes over from the old one instead of
		// chaining to it, so a crash is written once.
		previous = before instanceof CustomExceptionHandler ? ((CustomExceptionHandler) before).previous : before;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(new File(localPath, System.currentTimeMillis() + ".stacktrace")));
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
