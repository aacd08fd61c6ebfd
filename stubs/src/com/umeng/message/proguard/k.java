// Stand-in for the Umeng push SDK's obfuscated class k: only its nested exception e, thrown by the alias calls, is used.
package com.umeng.message.proguard;

public class k {
	public static class e extends Exception {
		public e(String message) {
			super(message);
		}
	}
}
