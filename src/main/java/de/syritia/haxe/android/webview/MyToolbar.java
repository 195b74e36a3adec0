/*
 * Custom View that paints the background_2x.png asset as the toolbar background. The asset is
 * loaded on the first onDraw, when the view width is already known. Whenever the image is narrower
 * than the view, it is stretched to the view width and to a height of 44 dp.
 */
package de.syritia.haxe.android.webview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

/**
 * toolbar for the webviewgroup
 * 
 */
class MyToolbar extends View {

	Paint paint;
	Bitmap bitmap;
	Canvas bitmapCanvas;
	boolean isInitialized;

	private float density = 1f;

	public MyToolbar(Context context) {
		super(context);

		this.density = getContext().getResources().getDisplayMetrics().density;
		paint = new Paint();

		paint.setColor(Color.WHITE);

		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		isInitialized=false;
	}

	private void init() {
		bitmapCanvas = new Canvas();
		
		InputStream inputStream=null;
		try {
			inputStream = getResources().getAssets().open("background_2x.png", AssetManager.ACCESS_BUFFER);

			long length = inputStream.available();
			byte[] result = new byte[(int)length];
			inputStream.read(result);
			inputStream.close();
			
			bitmap = BitmapFactory.decodeByteArray(result, 0, (int)length);

			
		} catch (Exception ee) {

			Log.e("BKWebView", "Error loading Bitmap",ee);
			bitmap = Bitmap.createBitmap(this.getWidth(), 100,
					Bitmap.Config.RGB_565);
			bitmapCanvas.drawColor(Color.BLACK);
		}
		finally{
			
			if(inputStream!=null){
				try{
					inputStream.close();
				}
				catch(Exception eeee){}
			}
			
		}

		bitmapCanvas.drawBitmap(bitmap, 0, 0, null);

		// Keeps the asset from being decoded again on later draws.
		this.isInitialized=true;
	}

	@Override
	public void onDraw(Canvas canvas) {

		if(!this.isInitialized){
			init();
		}
		
		// if bitmap smaller than appwidth increase
		if (bitmap.getWidth() < this.getWidth()) {
			float scaleFactor = 44f * density / bitmap.getHeight();
			bitmap = Bitmap.createScaledBitmap(bitmap, this.getWidth(),
					(int) (bitmap.getHeight() * scaleFactor), true);

		}

		// The image is drawn from the top-left corner; any part larger than the view is clipped.
		canvas.drawBitmap(bitmap, 0, 0, paint);

	}
}
