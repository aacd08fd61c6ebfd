/*
 * Integer codes for three error display styles: toast, confirm popup and dialog.
 */
package com.melvirio.mall.proxy;

public class ErrorCode {
    /** Toast形式的错误提示 */
    public static final int TOST = 3;

    /** 需要用户确定型错误弹窗 */
    public static final int CONFIRM = 2;

    /** 对话框形的错误弹窗 */
    public static final int DIALOG = 1;
}
