// Stand-in for the JPush push SDK: the type of setAlias's callback; callers pass null and the
// stand-in never calls it.
package cn.jpush.android.api;

public interface TagAliasCallback {
}
