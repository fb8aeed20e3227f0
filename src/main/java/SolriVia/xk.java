package SolriVia;

import java.io.ByteArrayOutputStream;

/**
 * Output that blobs are written to.
 */
class xk extends ByteArrayOutputStream
{
	void b(byte[] data)
	{
		this.write(data, 0, data.length);
	}
}
