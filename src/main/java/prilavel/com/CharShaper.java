package prilavel.com;

/**
 * Performs contextual letter-shaping for raw text strings.
 * <p>
 * Each character in the input byte array is analysed and replaced with the
 * positional form that matches whether its neighbours join to it.
 * </p>
 * Input  : a {@code byte[]} array of logical (pre-shaped) characters.
 * Output : the same array mutated in-place to contain presentation-form codes.
 */
public final class CharShaper {
    /**
     * Set by shape and read by applyFinalForm. It holds the caller's array, so every shaping
     * write goes straight into that array.
     */
    private byte[] input = null;
    /**
     * Maps each of the 119 codes (0..118) to the base code of its letter group, so an already
     * shaped code still resolves to its group. For example, entries 41 and 111 give 4 and 20, the
     * groups applyFinalForm rewrites to 41 and 111. Every switch below keys on these base
     * codes.
     */
    private byte[] shapeTable = {
        0,  0,  35, 38, 4,  4,  4,  7,  7,  56, 10, 10, 12, 12, 65, 65,
        67, 82, 93, 108, 20, 20, 20, 23, 23, 23, 26, 26, 28, 28, 30, 30,
        30, 30, 34, 35, 35, 35, 38, 38, 38, 4,  42, 42, 42, 42, 7,  7,
        48, 48, 48, 48, 52, 52, 52, 52, 56, 56, 56, 59, 59, 61, 61, 63,
        63, 65, 65, 67, 67, 67, 70, 70, 70, 70, 74, 74, 74, 74, 78, 78,
        78, 78, 82, 82, 82, 85, 85, 85, 85, 89, 89, 89, 89, 93, 93, 93,
        96, 96, 96, 96, 100, 100, 100, 100, 104, 104, 104, 104, 108, 108,
        108, 20, 23, 28, 28, 115, 116, 116, 116
    };

    /** Returns {@code true} if the given character does not join to the character after it. */
    private static boolean isNonJoining(byte c) {
        // For each group that does not join forward, this holds both the base code and its shaped
        // code (for example 10 and 11). It needs both because shape tests a neighbour after that
        // neighbour has already been rewritten.
        byte[] nonJoining = { 34, 0, 1, 10, 11, 59, 60, 12, 13, 61, 62, 63, 64, 26, 27, 115 };
        for (byte i = 0; i < nonJoining.length; i++) {
            if (nonJoining[i] == c) return true;
        }
        return false;
    }

    /** Returns {@code true} if the given character, when following, prevents joining. */
    private static boolean isZeroWidth(byte c) {
        // Only code 115 stops the preceding character from joining toward it.
        byte[] zeroWidth = { 115 };
        for (byte i = 0; i < zeroWidth.length; i++) {
            if (zeroWidth[i] == c) return true;
        }
        return false;
    }

    /** Replaces the character at {@code idx} with the form used when only its preceding neighbour joins. */
    private void applyFinalForm(int idx) {
        // A code whose group has no case here is left untouched.
        int c = shapeTable[input[idx]];
        switch (c) {
            case 0:  input[idx] = 1;   break;
            case 4:  input[idx] = 41;  break;
            case 7:  input[idx] = 46;  break;
            case 10: input[idx] = 11;  break;
            case 12: input[idx] = 13;  break;
            case 20: input[idx] = 111; break;
            case 23: input[idx] = 112; break;
            case 26: input[idx] = 27;  break;
            case 28: input[idx] = 113; break;
            case 30: input[idx] = 31;  break;
            case 35: input[idx] = 36;  break;
            case 38: input[idx] = 39;  break;
            case 42: input[idx] = 43;  break;
            case 48: input[idx] = 49;  break;
            case 52: input[idx] = 53;  break;
            case 56: input[idx] = 57;  break;
            case 59: input[idx] = 60;  break;
            case 61: input[idx] = 62;  break;
            case 63: input[idx] = 64;  break;
            case 65: input[idx] = 14;  break;
            case 67: input[idx] = 16;  break;
            case 70: input[idx] = 71;  break;
            case 74: input[idx] = 75;  break;
            case 78: input[idx] = 79;  break;
            case 82: input[idx] = 83;  break;
            case 85: input[idx] = 86;  break;
            case 89: input[idx] = 90;  break;
            case 93: input[idx] = 94;  break;
            case 96: input[idx] = 97;  break;
            case 100: input[idx] = 101; break;
            case 104: input[idx] = 105; break;
            case 108: input[idx] = 109; break;
            default:
                return;
        }
    }

    /**
     * Shapes {@code text} (byte array) into presentation forms in-place.
     *
     * @param text   the byte array to process (modified in-place)
     * @param length the number of characters to process
     */
    public final void shape(byte[] text, int length) {
        int prev = 0;
        // With zero or one character there is nothing to join, so the text is left as is.
        if (length <= 1) return;
        input = text;

        // Initialise look-ahead: first char is "current", second is "next"
        int cur = 0, next = 1;
        boolean curShapeable, nextShapeable;

        // The first character has no preceding neighbour, so it can only take the initial form or
        // stay unchanged.
        curShapeable  = false;
        nextShapeable = true;
        // A following character accepts a join unless it is outside the 0..118 table range or is
        // 115. Letters that do not join forward still accept a join from behind.
        if (input[next] >= 119 || input[next] < 0 || isZeroWidth(input[next])) {
            nextShapeable = false;
        }

        // curShapeable means the preceding character joins forward, and nextShapeable means the
        // following one accepts a join. When neither holds, cur keeps its stored code.
        while (cur < length - 1) {
            if ((curShapeable || nextShapeable) && input[cur] < 119) {
                // Negative bytes and codes above 118 are skipped because they would index
                // shapeTable outside its 119 entries.
                if (curShapeable && nextShapeable && input[cur] >= 0) {
                    // Both neighbours join: apply medial form to 'cur'
                    switch (shapeTable[input[cur]]) {
                        case 0:  input[cur] = 1;   break;
                        case 4:  input[cur] = 6;   break;
                        case 7:  input[cur] = 47;  break;
                        case 10: input[cur] = 11;  break;
                        case 12: input[cur] = 13;  break;
                        case 20: input[cur] = 22;  break;
                        case 23: input[cur] = 25;  break;
                        case 26: input[cur] = 27;  break;
                        case 28: input[cur] = 114; break;
                        case 30: input[cur] = 33;  break;
                        case 35: input[cur] = 37;  break;
                        case 38: input[cur] = 40;  break;
                        case 42: input[cur] = 45;  break;
                        case 48: input[cur] = 51;  break;
                        case 52: input[cur] = 55;  break;
                        case 56: input[cur] = 58;  break;
                        case 59: input[cur] = 60;  break;
                        case 61: input[cur] = 62;  break;
                        case 63: input[cur] = 64;  break;
                        case 65: input[cur] = 66;  break;
                        case 67: input[cur] = 69;  break;
                        case 70: input[cur] = 73;  break;
                        case 74: input[cur] = 77;  break;
                        case 78: input[cur] = 81;  break;
                        case 82: input[cur] = 17;  break;
                        case 85: input[cur] = 88;  break;
                        case 89: input[cur] = 92;  break;
                        case 93: input[cur] = 95;  break;
                        case 96: input[cur] = 99;  break;
                        case 100: input[cur] = 103; break;
                        case 104: input[cur] = 107; break;
                        case 108: input[cur] = 110; break;
                        case 116: input[cur] = 118; break;
                        default:
                            break;
                    }
                } else if (!curShapeable && nextShapeable && input[cur] >= 0) {
                    // Previous does not join, next does: apply initial form
                    switch (shapeTable[input[cur]]) {
                        case 4:  input[cur] = 5;  break;
                        case 7:  input[cur] = 8;  break;
                        case 20: input[cur] = 21; break;
                        case 23: input[cur] = 24; break;
                        case 28: input[cur] = 29; break;
                        case 30: input[cur] = 32; break;
                        case 35: input[cur] = 2;  break;
                        case 38: input[cur] = 3;  break;
                        case 42: input[cur] = 44; break;
                        case 48: input[cur] = 50; break;
                        case 52: input[cur] = 54; break;
                        case 56: input[cur] = 9;  break;
                        case 65: input[cur] = 15; break;
                        case 67: input[cur] = 68; break;
                        case 70: input[cur] = 72; break;
                        case 74: input[cur] = 76; break;
                        case 78: input[cur] = 80; break;
                        case 82: input[cur] = 84; break;
                        case 85: input[cur] = 87; break;
                        case 89: input[cur] = 91; break;
                        case 93: input[cur] = 18; break;
                        case 96: input[cur] = 98; break;
                        case 100: input[cur] = 102; break;
                        case 104: input[cur] = 106; break;
                        case 108: input[cur] = 19; break;
                        case 116: input[cur] = 117; break;
                        default:
                            break;
                    }
                } else if (curShapeable && !nextShapeable && input[cur] >= 0) {
                    // Previous joins, next does not
                    applyFinalForm(cur);
                }
            }

            // Advance the look-ahead window
            prev = cur;
            cur = next;
            next++;
            nextShapeable = false;
            curShapeable  = false;
            // prev already holds its shaped code here, which is why isNonJoining also lists shaped
            // codes.
            if (input[prev] < 119 && input[prev] >= 0 && !isNonJoining(input[prev])) {
                curShapeable = true;
            }
            // next has not been shaped yet at this point; past the last character there is none.
            if (next < length && input[next] < 119 && input[next] >= 0 && !isZeroWidth(input[next])) {
                nextShapeable = true;
            }
        }

        // Handle the last character
        curShapeable = false;
        // The last character has no follower, so it changes only when the character before it
        // joins forward.
        if (input[prev] < 119 && input[prev] >= 0 && !isNonJoining(input[prev])) {
            curShapeable = true;
        }
        if (curShapeable && input[cur] >= 0 && input[cur] < 119) {
            applyFinalForm(cur);
        }
    }
}
