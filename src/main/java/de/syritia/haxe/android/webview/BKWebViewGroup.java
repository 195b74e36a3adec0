/*
 * RelativeLayout that stacks a BKWebView above a bottom MyToolbar, which is 44 dp tall, and puts a
 * close button at the right edge of that bar. The constructor loads the back_2x.png asset and
 * scales it to the bar height. If loading fails, it uses an "X" text button instead. Each measure
 * pass resizes the web view to the measured height minus the bar. Button clicks read the static
 * state that BKWebViewClient sets during navigation.
 */
package de.syritia.haxe.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.InputStream;

/**
 * Container for custom webview with close button overlay
 * 
 */

class BKWebViewGroup extends RelativeLayout implements View.OnClickListener {

	MyToolbar mytoolbar = null;
	BKWebView webview = null;
	Context parentContext = null;
	/**
	 * Screen density from display metrics; pixels = dp × density.
	 */
	private float density = 1f;
	/**
	 * Bar height in dp; it is converted to pixels wherever it is used in layout params.
	 */
	final int BOTTOM_BAR_HEIGHT = 44;
	
	String returningMainActivity;


	public BKWebViewGroup(Context inContext, String inURL,String closeButtonUri,String returningMainActivity) {
		super(inContext);

		parentContext = inContext;
		
		this.returningMainActivity=returningMainActivity;
		this.density = getContext().getResources().getDisplayMetrics().density;

		Log.v("BKWebView", "============ BKWebViewGroup ===========");

		// --------- prepare back button
		Bitmap bitmap = null;
		// These stay 1 if loading the image throws; the text button then sets its own size.
		int buttonHeight = 1, buttonWidth = 1;
		// Button height in dp, 4 dp less than the bar, which is 40 dp.
		int maxHeight = BOTTOM_BAR_HEIGHT - 4 ;

		try {
			InputStream inputStream = getResources().getAssets().open("back_2x.png", AssetManager.ACCESS_BUFFER);

			long length = inputStream.available();
			byte[] result = new byte[(int) length];
			inputStream.read(result);
			inputStream.close();

			bitmap = BitmapFactory
					.decodeByteArray(result, 0, (int) length);
			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();

			// Any density above 1 halves the pixel size, whatever the exact factor; a density of
			// exactly 1 leaves it unchanged.
			if (this.density > 1) {
				// strange ... when we have 1.5 density then size is 1/2...
				imageWidth /= 2;
				imageHeight /= 2;
			}

			if (this.density < 1) {
				// low density: scale down by the density factor
				imageWidth *= this.density;
				// Compound assignment truncates to int; for example, 60 px at density 0.75 becomes
				// 45.
				imageHeight *= this.density;
			}

			float scaledHeight = getDPFromPixel(imageHeight);
			float scaledWidth = getDPFromPixel(imageWidth);

			// The height is forced to maxHeight and the width keeps the aspect ratio. Example at
			// density 2 with a 120x80 px image: halved to 60x40, which gives 30x20 dp. scale = 20/40
			// = 0.5, so 60x40 dp, which is 120x80 px.
			float scale = scaledHeight / maxHeight;
			scaledHeight = maxHeight;
			scaledWidth = scaledWidth / scale;
			buttonWidth = getPixelFromDP((int) (scaledWidth));
			buttonHeight = getPixelFromDP((int) (scaledHeight));

			// Resizes the decoded image to the final pixel size computed above. If decodeByteArray
			// returned null, getWidth has already thrown, bitmap stays null, and the text button
			// is used.
			bitmap = Bitmap.createScaledBitmap(bitmap, buttonWidth,
					buttonHeight, true);

		} catch (Exception ee) {

			Log.e("BKWebView", "Error loading Bitmap", ee);
		}
		// -------------------

		setBackgroundColor(Color.TRANSPARENT);

		// show bk webview
		webview = new BKWebView(inContext, inURL,returningMainActivity);
		// The id lets the button be placed BELOW the web view.
		webview.setId(100);
		// The height of 100 px is replaced with the real value in updateLayoutFromRotation on
		// every measure pass.
		RelativeLayout.LayoutParams webLayout = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 100);
		addView(webview, webLayout);

		// add bottom toolbar
		mytoolbar = new MyToolbar(inContext);

		RelativeLayout.LayoutParams toolbarLayout = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, getPixelFromDP(BOTTOM_BAR_HEIGHT));

		// ....align to parent bottom
		toolbarLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The toolbar is added after the web view and before the button, so it is drawn over the
		// web view and under the button.
		addView(mytoolbar, toolbarLayout);

		// ---------- add button

		ImageButton imageButton = null;
		Button textButton = null;
		if (bitmap != null) {
			imageButton = new ImageButton(inContext);
			imageButton.setOnClickListener(this);
			imageButton.setBackgroundColor(Color.TRANSPARENT);
			imageButton.setImageBitmap(bitmap);
			imageButton.setPadding(0, 4, 17, 0);

			imageButton.setId(2);
		} else {
			textButton = new Button(inContext);
			textButton.setText("X");
			textButton.setOnClickListener(this);
			textButton.setId(2);
			// The text button is a square of maxHeight dp.
			buttonWidth = buttonHeight = getPixelFromDP(maxHeight);
		}
		RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(
				(buttonWidth + 6), buttonHeight);
		// The web view ends where the bar starts, so this places the button at the top of the
		// toolbar, on its right side.
		buttonLayout.addRule(RelativeLayout.BELOW, webview.getId());
		buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		if (imageButton != null) {
			addView(imageButton, buttonLayout);
		} else {
			addView(textButton, buttonLayout);
		}

	}

	@Override
	public void onClick(View v) {
		Log.v("BKWebView", "============ CLICK BACK BUTTON ===========");

		// Closes when the last navigation asked for it or when no page was remembered.
		// parentContext and getContext are the same activity.
		if(BKWebViewClient.clickClosesActivity||BKWebViewClient.goBackUrl==null){
			// close top activity
			Log.v("BKWebView", "--- WebView closes.");			
			((Activity)parentContext).finish();
			
			BKWebViewLauncher.relaunchGameActivity((Activity)this.getContext(), this.returningMainActivity,null,null,null);
			
		}else{
			// load catalog page - from where the webview was opened
			Log.v("BKWebView", "--- WebView goes back to menu.");
			// Reloads the remembered page, then resets the state so that the next click closes the
			// activity.
			webview.loadUrl(BKWebViewClient.goBackUrl);
			BKWebViewClient.goBackUrl=null;
			BKWebViewClient.clickClosesActivity=true;
		}
	}

	/**
	 * Example: a measured height of 1280 px at density 2 gives a bar of 88 px and a web view of
	 * 1192 px. The toolbar params are rebuilt with the same bottom rule.
	 */
	private void updateLayoutFromRotation(int newHeight) {

		Log.v("BKWebView", "============ BKWebViewGroup.updateLayoutFromRotation for height "+newHeight+" ===========");
		if (webview != null) {

			// set height of webview
			int webHeight = newHeight - getPixelFromDP(BOTTOM_BAR_HEIGHT);

			RelativeLayout.LayoutParams webLayout = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, webHeight);
			webview.setLayoutParams(webLayout);

			// reset height of toolbar
			RelativeLayout.LayoutParams toolbarLayout = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, getPixelFromDP(BOTTOM_BAR_HEIGHT));

			// ....align to parent bottom
			toolbarLayout
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mytoolbar.setLayoutParams(toolbarLayout);
			
			Log.e("BKWebView", "========== BKWebView================ updateLayoutFromRotation: set new webview height to " + webHeight);

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = MeasureSpec.getSize(heightMeasureSpec);

		Log.e("BKWebView", "========== BKWebView================ onMeasure:  height is now " + height);

		// Runs before super.onMeasure so that the children are measured with the new heights.
		updateLayoutFromRotation(height);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Truncates toward zero; for example, 44 dp at density 1.5 becomes 66 px.
	 */
	private int getPixelFromDP(int dpSize) {

		try {
			return (int) (dpSize * this.density);
		} catch (Exception ee) {
			return dpSize;
		}
	}

	/**
	 * Rounds down; for example, 45 px at density 1.5 becomes 30 dp.
	 */
	private int getDPFromPixel(int pixel) {

		return (int) (Math.floor(pixel / this.density));
	}

}
