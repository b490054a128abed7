/*
 * Inflates gzip bytes into a caller-sized buffer at a shared write cursor, and reads a
 * little-endian int from an array's last four bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import jp.obtarel.sakasho.core.SakashoSystem;

public class GzipDecoder {

	private static final String TAG = GzipDecoder.class.getSimpleName();

	/**
	 * gzip 圧縮されたコンテンツを展開し、解凍先バッファへ書き込みます。
	 *
	 * @param dest		解凍先バッファ
	 * @param pos		解凍先バッファへの現在時点書き込み位置（0から始まる。毎回更新される）
	 * @param src		圧縮されたコンテンツ
	 */
	public static void decompressInto(byte[] dest, int[] pos, byte[] src) throws IOException {
		// pos is a one-element in/out cursor: data lands at pos[0] onward and pos[0] ends just
		// past it, so repeated calls append.
		GZIPInputStream gis = null;
		int totalUnpacked = 0;
		try {
			gis = new GZIPInputStream(new ByteArrayInputStream(src));
			byte[] unpackBuffer = new byte[16 * 1024];
			while (true) {
				int readBytes = gis.read(unpackBuffer);
				if (readBytes == -1) {
					break;
				}
				totalUnpacked += readBytes;
				// The check runs before each copy, so an overflow throws with earlier chunks
				// already written and pos already advanced past them.
				if (pos[0] + readBytes > dest.length) {
					throw new IOException("Buffer overflow: " + dest.length + " < " + (pos[0] + readBytes));
				}
				// バッファへコピーし、書き込み位置を更新する
				System.arraycopy(unpackBuffer, 0, dest, pos[0], readBytes);
				pos[0] += readBytes;
			}
			SakashoSystem.isDebug();
		} finally {
			if (gis != null) {
				try {
					gis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 末尾4バイトをリトルエンディアンの int 値として読み込みます。
	 *
	 * @param src		読み取り対象バイト配列
	 * @return 読み取り対象の値を返す。ソース不正なら -1 を返す。
	 */
	public static int readTrailingInt(byte[] src) {
		if (src != null && src.length >= 4) {
			// The last byte is most significant: trailing bytes 10 27 00 00 (hex) give 0x2710 =
			// 10000. For a gzip stream, these four bytes hold the uncompressed size modulo 2^32.
			return (src[src.length - 1] & 0xFF) << 24 |
					(src[src.length - 2] & 0xFF) << 16 |
					(src[src.length - 3] & 0xFF) << 8 |
					src[src.length - 4] & 0xFF;
		} else {
			return -1;
		}
	}

	/** インスタンス化禁止 */
	private GzipDecoder() {}

}
