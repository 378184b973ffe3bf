package pelvitia.torrolix.constantes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads bitmaps from a URL.
 */
public class BitmapSetter {

	static final int BUFF_SIZE = 1024;
	static final byte[] buffer = new byte[BUFF_SIZE];
	/**
	 * 4 KB buffers wrap both the network stream and the in-memory output.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	// Copy one stream to the other, then close both.
	// The buffer is shared, so concurrent copies wait for each other.
	public static void copy(InputStream in, BufferedOutputStream out)throws IOException {

		try {
			while (true) {
				// One static buffer serves every caller. Holding its lock for each chunk stops two
				// copies from overwriting each other's bytes between the read and the write.
				synchronized (buffer) {
					int amountRead = in.read(buffer);
					if (amountRead == -1) { // if -1 means end of the file
						break;
					}
					out.write(buffer, 0, amountRead);
				}
			}
		}catch (Exception exception){
			if(in != null){
				in.close();
			}
			if(out != null){
				out.close();
			}
			// Passed on, so a broken read is not taken for a finished copy.
			throw exception;
		}finally {
			if(in != null){
				in.close();
			}
			if(out != null){
				out.close();
			}
		}

	}

	/**
	 * Returns null when the download throws an IOException or when the bytes do not decode as an
	 * image.
	 */
	public static Bitmap loadBitmap(String urlString) {

		InputStream in = null;
		Bitmap myBitmap = null;
		BufferedOutputStream out = null;


		try {
			in = new BufferedInputStream(new URL(urlString).openStream() , IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			BitmapSetter.copy(in, out);

			// copy has already closed out, which flushes its 4 KB buffer into dataStream. Reading
			// the array earlier could miss the last buffered bytes.
			byte[] data = dataStream.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,options);

		} catch (IOException e1) {
			Log.e(BitmapSetter.class.getSimpleName(), "Could not load Bitmap from: " + urlString);
			e1.printStackTrace();
		} finally {
			try{
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e1) {
				Log.e(BitmapSetter.class.getSimpleName(), "Could not load Bitmap from: " + urlString);
			}
		}
		return myBitmap;
	}



}
