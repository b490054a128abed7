/*
 * Holds a JSON string as UTF-8 bytes and sends it as an octet-stream body. getContent runs the
 * native cookRequest on those bytes at every call, while getRawData returns them uncooked;
 * SakashoRequest signs the raw form.
 */
package jp.obtarel.sakasho.core.http;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.ByteStrings;
import unnamed.RequestBody;

/**
 * Represents RequestBody object which will be sent as POST content.
 *
 * <p>This body cooks the content of rawData when getContent() is called.</p>
 */
public class CookedRequestBody implements RequestBody {
    private static final String TAG = CookedRequestBody.class.getSimpleName();

    static {
        try { System.loadLibrary("sakasho"); }
        catch (UnsatisfiedLinkError e) { SakashoSystem.log(); }
    }

    private byte[] rawBytes;

    /**
     * Constructor.
     * @param data The JSON string.
     */
    public CookedRequestBody(String data)
    {
        SakashoSystem.log();
        rawBytes = ByteStrings.toUtf8Bytes(data);
    }

    @Override
    public final String getContentType()
    {
        return "application/octet-stream";
    }

    @Override
    public final byte[] getContent()
    {
        // Cooked again on each call, so repeated calls repeat the native work.
        return cookRequest(rawBytes);
    }

    @Override
    public final byte[] getRawData()
    {
        return rawBytes;
    }

    private native byte[] cookRequest(byte[] applicationData);
}
