package prilavel.com;

import java.io.DataInputStream;
import java.io.InputStream;

public final class PageReader {
	private InputStream stream = null;
	private int[] pageOffsets, chunkSizes;
	private int streamPos = 0, chunk = 0;
	
	private Manasek midlet;
	
	public PageReader(Manasek midlet) {
		this.midlet = midlet;
		loadIndex();
	}
	
	// Reads the record count of every chunk file from the "info" resource
	private void loadIndex() {
		String filePath = ScreenConfig.resourcePath + "info";
		try {
			stream = getClass().getResourceAsStream(filePath);
			if (stream == null) {
				chunkSizes = null;
			}
			else {
				// The "info" resource holds one 4-byte count per chunk file, so 12 bytes give 3
				// chunks; trailing bytes short of 4 are ignored.
				chunkSizes = new int[stream.available() / 4];
				byte[] bytes = new byte[4];
				int total = 0;
				for (int i = 0; i < chunkSizes.length; i++) {
					stream.read(bytes);
					chunkSizes[i] = ByteUtils.bytesToInt(bytes);
					total += chunkSizes[i];
				}
				stream.close();
				stream = null;
				// The sum is narrowed to a short, so totals above 32767 wrap.
				ScreenConfig.pageCount = (short) total;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			stream = null;
		}
	}
	
	// Maps a global index to {chunk number, index within that chunk}
	private int[] locate(int index) {
		// Indexes are 1-based. With chunk sizes {5, 7}, index 8 gives chunk 2, position 3. Index 0
		// or below gives a position under 1 and an index past 12 chunk -1, which callers reject.
		int[] loc = {-1, 1};
		int sum = 0;
		for (int i = 0; i < chunkSizes.length; i++) {
			if (index <= chunkSizes[i] + sum) {
				loc[0] = i + 1;
				break;
			}
			sum += chunkSizes[i];
		}
		loc[1] = index - sum;
		return loc;
	}
	
	// Get record
	public final byte[] getRecord(int index) {
		// The single byte 223 marks an out-of-range index; a missing chunk file gives an empty
		// array instead.
		byte[] errCode = {(byte) 223};
		int[] loc = locate(index);
		int chunkNum = loc[0];
		int offset = loc[1];
		if (offset < 1 || chunkNum == -1) {
			return errCode;
		}
		// chunk and stream belong to getCachedRecord, so this read leaves them as they are.
		String filePath = ScreenConfig.resourcePath + chunkNum;
		return readRecord(offset, filePath);
	}
	
	// Reads one record of a chunk file: a count, an offset table, then the data
	public final byte[] readRecord(int index, String filePath) {
		byte[] emptyArr = new byte[0];
		byte[] errCode = {(byte) 223};
		try {
			InputStream stream = getClass().getResourceAsStream(filePath);
			if (stream == null) {
				return emptyArr;
			}
			byte[] bytes = new byte[4];
			stream.read(bytes);
			int total = ByteUtils.bytesToInt(bytes);
			// A table of total offsets allows records 1 to total - 1; record n spans offsets n-1
			// to n.
			if (index > total - 1 || index < 1) {
				stream.close();
				return errCode;
			}
			new DataInputStream(stream).skipBytes((index - 1) << 2);
			stream.read(bytes);
			int dataOffset = ByteUtils.bytesToInt(bytes);
			stream.read(bytes);
			int length = ByteUtils.bytesToInt(bytes) - dataOffset;
			// This skips the unread table entries plus dataOffset, because offsets count from the
			// end of the table. With total 4 and index 2, it skips one entry and then dataOffset
			// bytes.
			new DataInputStream(stream).skipBytes(((total - index - 1) << 2) + dataOffset);
			byte[] data = new byte[length];
			new DataInputStream(stream).readFully(data);
			stream.close();
			return data;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public final void reset() {
		// Setting chunk to 0 makes the next getCachedRecord reopen its chunk and reread the offset
		// table.
		chunk = 0;
	}
	
	// Like getRecord, but keeps the chunk stream and its offset table open for sequential reads
	public final byte[] getCachedRecord(int index) {
		byte[] emptyArr = new byte[0];
		byte[] errCode = {(byte) 223};
		int[] loc = locate(index);
		int chunkNum = loc[0];
		int offset = loc[1];
		if (offset < 1 || chunkNum == -1) {
			return errCode;
		}
		
		if (chunkNum != chunk) {
			chunk = chunkNum;
			String filePath = ScreenConfig.resourcePath + chunk;
			try {
				if (stream != null) {
					stream.close();
				}
				stream = getClass().getResourceAsStream(filePath);
				if (stream == null) {
					pageOffsets = null;
				}
				else {
					byte[] bytes = new byte[4];
					stream.read(bytes);
					int total = ByteUtils.bytesToInt(bytes);
					pageOffsets = new int[total];
					for (int i = 0; i < total; i++) {
						stream.read(bytes);
						int val = ByteUtils.bytesToInt(bytes);
						pageOffsets[i] = val;
					}
					streamPos = 0;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		byte[] result = emptyArr;
		try {
			// If the chunk file was missing, pageOffsets is null; the exception is caught and an
			// empty array is returned.
			int dataOffset = pageOffsets[offset - 1];
			int nextOffset = pageOffsets[offset];
			int length = nextOffset - dataOffset;
			// The skip is relative to the last read, so within one chunk records must be requested
			// in increasing order.
			new DataInputStream(stream).skipBytes(dataOffset - streamPos);
			result = new byte[length];
			new DataInputStream(stream).readFully(result);
			streamPos = dataOffset + length;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public final void clearOffsets() {
		pageOffsets = null;
	}
}
