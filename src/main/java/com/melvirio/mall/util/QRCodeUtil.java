/*
 * Encodes the text with ZXing's MultiFormatWriter into a size-by-size QR BitMatrix, then copies it
 * into an ARGB_8888 Bitmap of the same size, black where a module is set and white elsewhere.
 */
package com.melvirio.mall.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 二维码生成
 */
public class QRCodeUtil {

	public static Bitmap createQRCode(String text, int size) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// The buffer is row-major with index y * size + x, so with size 200 the pixel at x=5, y=2
		// lands at 405.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
