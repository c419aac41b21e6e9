/**
 * Text constants, most of them stored with their characters reordered.
 */
public class StringDecoder {

    public static final String[] lag = {R_Code(new char[]{'H', 'g', 'a', 'i', 'c', '\u00e0', 'k', 'y', ' ', ' '}),
            R_Code(new char[]{'K', 'c', 'i', '\u00f4', 'n', 'n', 'h', 'g', ' '}),
            R_Code(new char[]{'\u0110', 't', '\u1ed9', 'h', 'n', '\u1ed5', ' '}),
            R_Code(new char[]{'D', 't', '\u1ecb', 'r', 'c', '\u00e1', 'h', 'i', ' '}),
            R_Code(new char[]{'D', 'p', '\u1ecb', 'h', 'c', '\u1ea3', 'h', 'i', ' '}),
            R_Code(new char[]{'C', ' ', 'h', 'k', 'u', 'h', 'y', 'u', '\u1ec3', ' ', 'n'}),
            new String(new char[]{'N', 'S', 'O', ' ', 'V', '3', '.', '3'}),
            R_Code(new char[]{'\u2022', ':', ' ', ' ', 'T', 'N', '\u00e1', 'D', 'c', 'T', ' ', 'p', 'g', 'r', 'i', 'o',
            '\u1ea3'}), R_Code(new char[]{'b', 'n', 'a', 'g'}),
            R_Code(new char[]{'\u0110', '\u1ea5', '\u00f3', 't', 'n', ' ', 'g', 'c', ' ', '\u1ea3', 'b', ' ', '\u0103',
            'q', 'n', 'u', 'g', '\u00e1', '\u0017', 'i', 't'}), R_Code(new char[]{'k', 'l', 'i', 'l'}),
            R_Code(new char[]{'\u0110', ' ', '\u00e3', 'T', ' ', '\u00e0', 'b', 'n', '\u1ead', ' ', 't', 's', ' ',
            '\u00e1', ':', 't'}), R_Code(new char[]{'n', 't', 'h', 'x', 'a', 'a'}),
            R_Code(new char[]{'\u0110', ' ', '\u00e3', 'N', ' ', 'h', 'b', '\u1eb7', '\u1ead', 't', 't', ' ', ' ', 'x',
            ':', 'a'}), R_Code(new char[]{'u'}), R_Code(new char[]{'d'}), R_Code(new char[]{'l'}),
            R_Code(new char[]{'r'}), R_Code(new char[]{'c', 'k'}),
            R_Code(new char[]{'C', 'y', '\u1ed9', '\u1ec3', 't', 'n', ' ', ' ', 'c', 'k', 'h', 'h', 'u', 'u'}),
            R_Code(new char[]{'\u0110', ' ', '\u00e3', 'N', ' ', 'h', 't', '\u1eb7', '\u1eaf', 't', 't', ' ', ' ', 'x',
            ':', 'a'}),
            R_Code(new char[]{'\u0110', ' ', '\u00e3', 'T', ' ', '\u00e0', 't', 'n', '\u1eaf', ' ', 't', 's', ' ',
            '\u00e1', ':', 't'}), R_Code(new char[]{'a', 'k'}),
            R_Code(new char[]{'\u0110', 'T', '\u00e3', '\u1ef1', ' ', ' ', 'b', '\u0111', '\u1ead', '\u00e1', 't', 'n',
            ':', 'h', ' '}),
            R_Code(new char[]{'\u0110', 'T', '\u00e3', '\u1ef1', ' ', ' ', 't', '\u0111', '\u1eaf', '\u00e1', 't', 'n',
            ':', 'h', ' '}), new String(new char[]{'N', 'S', 'O', ' ', 'V', '3', '.', '3'}),
            new String(new char[]{'\u2022', ' ', 'T', 'r', 'a', 'n', 'g', ' ', 'c', 'h', '\u1ee7', ':', ' ', 'h', 't',
            't', 'p', ':', '/', '/', 'h', 'o', 'm', 'e', 'p', 'a', 'g', 'e', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'}),
            R_Code(new char[]{'\u2022', 'h', ' ', 'i', 'C', ' ', 'o', 'r', 'p', '\u00f5', 'y', ' ', ' ', 'n', 'n', 'g',
            'h', 'u', '\u1edb', '\u1ed3', ' ', 'n', 'g', '!'}), R_Code(new char[]{'n', 't', 'd'})};

    /** Summary text for the menu. */
    public static final String max = new String(new char[]{'N', 'i', 'n', 'j', 'a', ' ', 'P', 'r', 'o', ' ', 'V', '3',
            '.', '3', ' ', '\n', 'H', 'o', 'm', 'e', 'p', 'a', 'g', 'e', '.', 'E', 'x', 'a', 'm', 'p', 'l', 'e'});

    public static final String kiu = new String(new char[]{'H', 'o', 'm', 'e', 'p', 'a', 'g', 'e', '.', 'E', 'x',
            'a', 'm', 'p', 'l', 'e'});

    public static final String trim = R_Code(new char[]{'9', '.', '.', '9', '9'});

    /**
     * Reorders the characters: those at even indices first, then those at odd indices.
     */
    public static String R_Code(char[] cs) {
        StringBuffer recovered = new StringBuffer();
        for (int i = 0; i < cs.length; i += 2) {
            recovered.append(cs[i]);
        }
        for (int i = 1; i < cs.length; i += 2) {
            recovered.append(cs[i]);
        }
        return new String(recovered);
    }
}
