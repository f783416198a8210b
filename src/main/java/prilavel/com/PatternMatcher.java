/*
 * Searches a byte array for a byte pattern, passing bytes 0..118 through table so that bytes with
 * the same entry compare equal. Text bytes in -23..-11 are skipped both as match starts and inside
 * a match. find resumes from position and returns the start index or -1, and reset rewinds to
 * start. setText and setPattern must be called before find.
 */
package prilavel.com;

public final class PatternMatcher {

	private byte[] text = null;
	private byte[] pattern = null;
	private int patternLength;
	private int start;
	private int end;
	private int position = 0;

	private byte[] table = {
		0, 0, (byte) 35, (byte) 38, 4, 4, 4, 7,
		7, 56, 10, 10, 12, 12, (byte) 65, (byte) 65,
		(byte) 67, (byte) 82, (byte) 93, (byte) 108, 20, 20,
		20, 23, 23, 23, 26, 26, 28, 28,
		30, 30, 30, 30, 34, (byte) 35, (byte) 35, (byte) 35,
		38, 38, 38, 4, 42, 42, 42, 42,
		7, 7, 48, 48, 48, 48, 52, 52,
		52, 52, 56, 56, 56, (byte) 59, (byte) 59, (byte) 61,
		(byte) 61, (byte) 63, (byte) 63, (byte) 65, (byte) 65, (byte) 67, (byte) 67, (byte) 67,
		(byte) 70, (byte) 70, (byte) 70, (byte) 70, (byte) 74, (byte) 74, (byte) 74, (byte) 74,
		(byte) 78, (byte) 78, (byte) 78, (byte) 78, (byte) 82, (byte) 82, (byte) 82, (byte) 85,
		(byte) 85, (byte) 85, (byte) 85, (byte) 89, (byte) 89, (byte) 89, (byte) 89,
		(byte) 93, (byte) 93, (byte) 93, (byte) 96, (byte) 96, (byte) 96, (byte) 96, (byte) 100,
		(byte) 100, (byte) 100, (byte) 100, (byte) 104, (byte) 104, (byte) 104, (byte) 104,
		(byte) 108, (byte) 108, (byte) 108, 20, 23, 28,
		28, 115, 116, 116, 116
	};

	private byte mapByte(byte b) {
		// Bytes outside 0..118, including all negative ones, are compared unchanged.
		if (b < 119 && b >= 0) {
			return table[b];
		}
		return b;
	}

	public final int find() {
		int j = end;
		
		int candidate = position;
		if (text != null && pattern != null && text.length != 0 && pattern.length != 0) {
			// The last start tried is end - patternLength; for example, with end 10 and a 3-byte
			// pattern, starts run up to 7.
			for (; candidate < j - patternLength + 1; ++candidate, j = end) {
				// bytes in the range -23..-11 are skipped while matching
				if (text[candidate] >= -23 && text[candidate] <= -11) {
				} else {

					boolean matched = true;
					int k = 0;
					int l = candidate;
					for (; l < j && k < pattern.length; ++l, ++k) {
						// The skip stops at the last byte before end, so l stays in range.
						for (; l < j && text[l] >= -23 && text[l] <= -11; ++l) {
							if (l + 1 >= j) {
								break;
							}
						}

						if (mapByte(text[l]) != mapByte(pattern[k])) {
							matched = false;
							break;
						}
					}

					if (matched && k == pattern.length) {
						// The next find resumes patternLength bytes after this start; a match at
						// 10 with a 3-byte pattern resumes at 13.
						position = candidate + patternLength;
						return candidate;
					}
				}
			}
			return -1;
		}
		return -1;
	}

	public final void setPattern(byte[] bytes) {
		pattern = bytes;
		patternLength = pattern.length;
	}

	/**
	 * Only j is kept, so the search window always runs from 0 to j.
	 */
	public final void setText(byte[] bytes, int i, int j) {
		text = null;
		text = bytes;
		start = 0;
		end = j;
	}

	public final void reset() {
		position = start;
	}
}
