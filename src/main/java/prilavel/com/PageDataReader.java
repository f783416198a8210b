/*
 * Loads a paged store from two resources and splits a page into records. load puts the main
 * resource into dataOffset and pageData, and the resource named path plus an underscore into
 * pageOffsets. Both readers need a successful load first. readPages returns byte records from
 * pageData, and readShortPages returns short entries from pageOffsets, each counting from
 * dataOffset.
 */
package prilavel.com;

import java.io.IOException;
import java.io.InputStream;

public final class PageDataReader {
	private Manasek app;
	private byte[] pageData = null;
	private short[] pageOffsets = null;
	private short dataOffset;

	public PageDataReader(Manasek mainApp) {
		this.app = mainApp;
	}

	public final boolean load(String path) {
		InputStream stream = null;

		// Load Indexes
		stream = this.getClass().getResourceAsStream(path);
		if (stream == null) {
			return false;
		}
		byte[] indexBytes;
		try {
			// available() is taken as the whole resource size, so pageData gets every byte after
			// the two header bytes.
			int fileSize = stream.available();

			// Load index data
			indexBytes = new byte[2];
			stream.read(indexBytes);
			this.dataOffset = ByteUtils.toShort(indexBytes[0], indexBytes[1]);

			// Load page data
			this.pageData = new byte[fileSize - 2];
			stream.read(this.pageData, 0, this.pageData.length);
			stream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}

		// Load Positions
		stream = this.getClass().getResourceAsStream(path + "_");
		if (stream == null) {
			return false;
		}

		try {
			// Load position data
			this.pageOffsets = new short[stream.available() / 2];
			for (int i = 0; i < this.pageOffsets.length; i++) {
				// indexBytes from the first stream is reused as the two-byte buffer.
				stream.read(indexBytes);
				this.pageOffsets[i] = ByteUtils.toShort(indexBytes[0], indexBytes[1]);
			}
			stream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public final byte[][] readPages(int pageNum) {
		byte pages[][] = new byte[500][];
		int recordLength;
		int k = 0;
		int startOffset = 0;

		if (pageNum == 0) {
			// dataOffset counts two-byte units, so it is doubled into a byte index. Later pages
			// add a start value that is stored as two bytes at (pageNum-1)*2.
			k = this.dataOffset << 1;
		} else {
			int addr = ((pageNum - 1) << 1);
			k = ByteUtils.toShort(this.pageData[addr],
					this.pageData[addr + 1]) + (this.dataOffset << 1);
		}

		while (this.pageData[k] == -32) {
			k++;
		}

		int index = -1;
		// -32 ends each record and -56 ends the page: bytes 5,6,-32,7,-32,-56 give the records
		// {5,6} and {7}. At most 500 records fit.
		while (this.pageData[k] != -56) {
			index++;
			startOffset = k;
			while (this.pageData[k] != -32) {
				k++;
			}
			recordLength = k - startOffset;

			pages[index] = null;
			pages[index] = new byte[recordLength];
			System.arraycopy(this.pageData, startOffset, pages[index], 0, recordLength);

			k++;
		}

		byte[][] result = new byte[index + 1][];
		for (int i = 0; i <= index; i++) {
			result[i] = pages[i];
		}
		return result;
	}

	public final short[] readShortPages(int pageNum) {
		short[] pages = new short[500];
		int initindex;

		if (pageNum == 0) {
			initindex = this.dataOffset;
		} else {
			initindex = this.pageOffsets[pageNum - 1] + this.dataOffset;
		}

		// Leading 224 entries are skipped. After that, entries are copied one at a time until 200
		// or the end of pageOffsets, with no splitting into records.
		while (this.pageOffsets[initindex] == 224) {
			initindex++;
		}

		int index = -1;
		while (initindex < this.pageOffsets.length
				&& this.pageOffsets[initindex] != 200) {
			index++;
			pages[index] = this.pageOffsets[initindex];
			initindex++;
		}

		short[] result = new short[index + 1];
		for (int i = 0; i <= index; i++) {
			result[i] = pages[i];
		}

		return result;
	}
}
