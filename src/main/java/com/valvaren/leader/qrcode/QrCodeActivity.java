package com.valvaren.leader.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvaren.leader.constant.Constant;
import com.valvaren.leader.views.ScanFailedDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码. Started for result (request code 4). There is no camera scanner: the user picks a
 * picture, and the QR code in it is read. Its text goes back as RESULT_OK with the extra "result"
 * (and "orderNum" when the starter passed one, an order being checked off). Nothing picked gives
 * RESULT_CANCELED; a picture without a readable code shows the scan-failed prompt first.
 */
public class QrCodeActivity extends Activity {

	public static final String EXTRA_RESULT = "result";
	private static final int REQUEST_PICK = 1;
	private static final int MAX_SIDE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		try {
			startActivityForResult(pick, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String text = decode(data.getData());
		if (text == null) {
			showFailed();
			return;
		}
		Intent result = new Intent();
		result.putExtra(EXTRA_RESULT, text);
		String orderNum = getIntent().getStringExtra("orderNum");
		if (orderNum != null) {
			result.putExtra("orderNum", orderNum);
			// the order list on the "me" page is reloaded when it shows again
			Constant.INSTANCE.setSCAN_ORDER(true);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	private void showFailed() {
		final ScanFailedDialog dialog = new ScanFailedDialog(this);
		dialog.setMessage("未识别到二维码");
		dialog.setYesOnclickListener("确定", new ScanFailedDialog.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		dialog.show();
	}

	/** The text of the QR code in the picture, or null when there is none or it can't be read. */
	private String decode(Uri uri) {
		Bitmap bitmap = loadBitmap(uri);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new HashMap<>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(binary, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** Decodes the picture shrunk by powers of two until no side is over MAX_SIDE. */
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
