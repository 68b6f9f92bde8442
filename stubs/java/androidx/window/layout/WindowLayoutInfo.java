package androidx.window.layout;

/**
 * Stand-in for Jetpack WindowManager's window layout info, under the name LayoutExtension and
 * LayoutProvider give it: what a layout listener receives; no member is called.
 */
public final class ConversationListener {
}
