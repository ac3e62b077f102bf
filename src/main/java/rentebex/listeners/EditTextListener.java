/*
 * One callback receiving the text that the input screen sends.
 */
package rentebex.listeners;

/**
 * 输入界面发送文字的监听
 */
public interface EditTextListener {
	void onEditText(String text);
}
