package app.sync;

import java.util.StringTokenizer;

/**
 * Punycode encoding, as needed by IDNA/IDN.
 */
public class Punycode {
	/**
	 * Non-basic code points are searched upward from 0x80, the first value above ASCII.
	 */
	private static final int initial_n = 0x80;
	private static final int initial_bias = 72;
	private static final int base = 36;	// codepoints for digit-values 0..35

	/*  Bias adaptation function of RFC3492:

	  function adapt(delta,numpoints,firsttime):
	    if firsttime then let delta = delta div damp
	    else let delta = delta div 2
	    let delta = delta + (delta div numpoints)
	    let k = 0
	    while delta > ((base - tmin) * tmax) div 2:
	      let delta = delta div (base - tmin)
	      let k = k + base
	    let bias = k + ((base - tmin + 1) * delta) div (delta + skew)
	    return bias
	 */

	// adapt
	private static int adapt(int delta, int numpoints, boolean firsttime) {
		// numpoints is h + 1 and so at least 1; the division below never divides by zero. Only the
		// first call divides by damp (700), because that first delta is the largest.
		int k;

		/* if firsttime then let delta = delta div damp */
		if (firsttime) delta = (delta / damp);
		/* else let delta = delta div 2		     */
		else delta = (delta / 2);

		/* let delta = delta + (delta div numpoints) */
		delta = delta + (delta / numpoints);

		/* let k = 0 */
		k = 0;

		/* while delta > ((base - tmin) * tmax) div 2: */
		while (delta > (((base - tmin) * tmax) / 2)) {
			/* let delta = delta div (base - tmin) */
			delta = (delta / (base - tmin));
			/* let k = k + base */
			k = k + base;
		}

		/* return k + ((base - tmin + 1) * delta) div (delta + skew) */
		return k + (((base - tmin + 1) * delta) / (delta + skew));
	}

	/**
	 * StringTokenizer skips empty labels, so "a..b" comes out as "a.b"; a null domain throws.
	 */
	public static String toAscii(String domain) {
		StringBuilder result = new StringBuilder(domain.length());

		StringTokenizer st = new StringTokenizer(domain, ".");
		while (st.hasMoreTokens()) {
			String label = st.nextToken();

			if (result.length() > 0) {
				result.append('.');
			}

			String encoded = encode(label);
			// Digits never emit '-', so a trailing '-' means the label was all basic characters.
			// That label keeps no delimiter and no prefix: "abc" encodes to "abc-" and is written
			// as "abc".
			if (encoded != null && encoded.endsWith("-")) {
				// IDNA ToASCII algorithm will not apply ACE Prefix
				result.append(encoded.substring(0, encoded.length() - 1));
			} else {
				result.append("xn--"); // IDNA ACE Prefix
				result.append(encoded);
			}
		}

		return result.toString();
	}

	/**
	 *	digitToChar(i)
	 *	 returns the basic code point whose value (when used for
	 *	 representing integers) is represented by the integer
	 *	 digit, in the range 0 to base-1.  The lowercase form is
	 *	 used.  Digits of base or more throw.  This function
	 *	 is ENCODER ONLY.
	 */
	public static int digitToChar(int digit) {
		// Maps 0..25 to 'a'..'z' and 26..35 to '0'..'9'; for example 27 becomes '1'.
		if (digit < 26) return digit + 'a';
		if (digit >= base) throw new RuntimeException("punycode encoding bad input: " + digit);
		return digit - 26 + '0';
	}

	/** Bootstring parameter values (RFC3492, Sec.5) */
	private static final int	tmin = 1,
			tmax = 26,
			skew = 38,
			damp = 700,
			maxint = Integer.MAX_VALUE;

	/**
	 * isBasic(C)
	 *   char encoded as its own codepoint.
	 */
	private static boolean isBasic(char c)	{
		return c < 0x80;
	}

	/**
	 * encode(input)
	 */
	public static String encode(String input) {
		StringBuilder output = new StringBuilder();

		/* let n = initial_n */
		int n = initial_n;

		/* let delta = 0 */
		int delta = 0;

		/* let bias = initial_bias */
		int bias = initial_bias;

		/* let h = b = the number of basic code points in the input */
		int h = 0;
		int b = 0;
		// Basic characters are copied first, in input order, before any encoded digits.
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (isBasic(c)) {
				output.append(c);
				h++;
			}
		}
		b = h;

		/* if (b > 0) output the delimiter */
		if (b > 0)
			output.append('-');

		/* while (h < input length(n)): */
		while (h < input.length()) {
			int m;

			/* let m = the minimum code point >= n in the input */
			m = maxint;
			for (int i = 0; i < input.length(); i++) {
				char c = input.charAt(i);
				if (c >= n && c < m)
					m = c;
			}

			/* if (m - n > (maxint - delta) / (h + 1)) return overflow */
			if (m - n > (maxint - delta) / (h + 1)) throw new RuntimeException("OVERFLOW: punycode encoding " + input);

			/* let delta = delta + (m - n) * (h + 1) */
			delta = delta + (m - n) * (h + 1);

			/* let n = m */
			n = m;

			/* for each code point c in the input (in order) do begin */
			for (int i = 0; i < input.length(); i++) {
				char c = input.charAt(i);
	     		/* if (c < n) then increment delta and continue */
				if (c < n) {
					delta++;
					// delta wrapping round to 0 is the sign of overflow.
					if (delta == 0) throw new RuntimeException("OVERFLOW: punycode encoding " + input);
				} else if (c == n) {
					/* if (c == n) then begin */
	         			/* variables q, k, t */
					int q, k, t;

					/* let q = delta */
					q = delta;

					/* for k = base to infinity in steps of base do begin */
					for (k = base; ; k += base) {
	             				/* let t = tmin if k <= bias, else tmax if k >= bias
						   + tmax, else k - bias */
						if (k <= bias)
							t = tmin;
						else if (k >= bias + tmax)
							t = tmax;
						else
							t = k - bias;

	             				/* if (q < t) break */
						if (q < t)
							break;

	             				/* emit_ucs4(digitToChar(t + (q - t) mod (base - t)))
		     				   let q = (q - t) div (base - t) */
						output.append((char)digitToChar(t + ((q - t) % (base - t))));
						q = ((q - t) / (base - t));
					}

	         			/* emit_ucs4(digitToChar(q)) */
					output.append((char)digitToChar(q));

	         			/* let bias = adapt(delta, (h + 1), (h == b)) */
					bias = adapt(delta, (h + 1), (h == b));

	         			/* let delta = 0 */
					delta = 0;

	         			/* increment h */
					h++;
				}
			} /* for (i = 0; i < input length... */
			/* increment delta, n */

			delta++;
			// Moving n past m lets the next pass find the next larger code point.
			n++;
		}  /* while (h < input length... */

		return output.toString();
	}
}
