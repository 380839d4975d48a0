/*
 * Picks a viewer for a local file from its lower-cased name and the MIME type guessed from that
 * name, then builds the screen in code as a vertical list inside a scroll view. onCreate tries
 * three viewers in order: PDF pages drawn to bitmaps, a decoded image, and then the whole file
 * read as UTF-8 text. The first viewer that applies returns early. If no viewer applies, the image
 * does not decode, or reading throws an IOException, the screen falls back to the file name and
 * its formatted size. addImage and addText both append to the shared content layout, so a long PDF
 * ends with a page-count note under its pages.
 */
package com.torlevex.LSA_College.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Shows a local file in the app: an image, a text file, the pages of a PDF, or else the file's
 * name and size.
 */
public class FileViewActivity extends Activity {

	private static final String EXTRA_PATH = "kExtraPath";
	/**
	 * Each rendered page becomes a full-width ARGB_8888 bitmap (4 bytes per pixel) that its view
	 * keeps in memory, so rendering is capped at this many pages.
	 */
	private static final int MAX_PDF_PAGES = 10;

	private LinearLayout content;

	/**
	 * onCreate builds a File from this extra without a null check, so the path must always be
	 * supplied.
	 */
	public static Intent getIntent(Context context, String path) {
		Intent intent = new Intent(context, FileViewActivity.class);
		intent.putExtra(EXTRA_PATH, path);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scrollView = new ScrollView(this);
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(content);
		setContentView(scrollView);

		File file = new File(getIntent().getStringExtra(EXTRA_PATH));
		setTitle(file.getName());
		// Lower-casing lets ".PDF" and ".pdf" pass the same extension checks.
		String name = file.getName().toLowerCase();
		String mimeType = URLConnection.guessContentTypeFromName(name);
		try {
			if (name.endsWith(".pdf")) {
				showPdf(file);
				return;
			}
			if (mimeType != null && mimeType.startsWith("image/")) {
				// decodeFile returns null for data it cannot decode; the code then falls through
				// to the text check and after that to the name-and-size line.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					addImage(bitmap);
					return;
				}
			}
			// Besides any text/ MIME type, .csv and .json names are also shown as text.
			if ((mimeType != null && mimeType.startsWith("text/")) || name.endsWith(".csv") || name.endsWith(".json")) {
				addText(readText(file));
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		addText(file.getName() + "\n" + Formatter.formatFileSize(this, file.length()));
	}

	private void showPdf(File file) throws IOException {
		ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		PdfRenderer renderer = new PdfRenderer(descriptor);
		try {
			int width = getResources().getDisplayMetrics().widthPixels;
			int pages = Math.min(renderer.getPageCount(), MAX_PDF_PAGES);
			for (int i = 0; i < pages; i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// The height keeps the page's aspect ratio at screen width. For example, width
				// 1080 and a 612 x 792 page give 1080 * 792 / 612 = 1397 after integer division;
				// Math.max keeps the height at least 1, because createBitmap rejects 0.
				Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
				// A new bitmap starts transparent, and render draws on top of the existing pixels,
				// so the white fill gives pages a paper background.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// PdfRenderer allows only one open page at a time, so each page is closed before
				// openPage is called for the next one.
				page.close();
				addImage(bitmap);
			}
			// The note appears only when pages were cut off, for example "Pages shown: 10 of 25".
			if (renderer.getPageCount() > pages)
				addText("Pages shown: " + pages + " of " + renderer.getPageCount());
		} finally {
			renderer.close();
			descriptor.close();
		}
	}

	/**
	 * Reads the whole file into memory in 4 KB chunks and decodes it as UTF-8 in one step.
	 */
	private static String readText(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
				bytes.write(buffer, 0, read);
		} finally {
			in.close();
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private void addImage(Bitmap bitmap) {
		ImageView imageView = new ImageView(this);
		// adjustViewBounds, combined with a MATCH_PARENT width and a WRAP_CONTENT height, makes
		// the view take the bitmap's aspect ratio.
		imageView.setAdjustViewBounds(true);
		imageView.setImageBitmap(bitmap);
		content.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void addText(String text) {
		TextView textView = new TextView(this);
		// Converts 16 dp to pixels; for example, density 2.0 gives 32 px of padding.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextIsSelectable(true);
		textView.setText(text);
		content.addView(textView);
	}
}
