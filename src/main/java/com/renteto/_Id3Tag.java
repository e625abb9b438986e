package com.renteto;

public class _Id3Tag {
	String hexByte = "";
	String buffer = "";
	String header = "";
	int flagNum = 0;
	int number_of_marker = 0;
	String test = "";
	String useStr = "";
	int count = 0; // ascii பொதுமில் elliya hex indexs seek panna
	int[] types;
	int[] times;
	int markerIndex = 0;

	public _Id3Tag(byte[] id3Data) {
		try {
			// Only even positions from 2 onward are read. count numbers the bytes read: 0-16 are
			// the header, 17-20 the marker count, then five bytes per marker.
			for (int index = 2; index < id3Data.length; index++) {
				// ascii 1 இடது marker மற்ற hex
				if (index % 2 == 0) {
					// hexbytes or ascii பொறுத்து modify indexes
					hexByte = String.format("%02x", id3Data[index]);
					// சில files இல் char NULL சொல்லியிருக்கும் அனால் hexbyte "ff" இருக்கும்
					if (hexByte.equals("ff")) {
						hexByte = "00";
					}
					if (count < 17) {

						header += make_char(hexByte);
					} else if (count >= 17 && count < 21) {

						// number of marker
						buffer += hexByte;
						if (count == 20) {

							number_of_marker = make_sec(buffer);
							// each marker takes five more hex bytes of the data left
							int markersLeft = ((id3Data.length - index - 1) / 2) / 5;
							if (number_of_marker > markersLeft) {
								number_of_marker = markersLeft;
							}
							types = new int[number_of_marker];
							times = new int[number_of_marker];
						}
					} else if (count >= 21) {
						// A marker starts where count%5==1 with its type byte, and its next four
						// bytes make the time.
						if (count % 5 == 1) {
							// byte விருத்து types
							types[markerIndex] = Integer.parseInt(hexByte, 16);
						}

						else if (count % 5 != 1 && count % 5 != 0) { // மூன்ற
																		// bytes
							buffer += hexByte;
						} else if (count % 5 == 0) { // மூன்ற bytes dan hex
														// seconds kurdutha
							buffer += hexByte;
							times[markerIndex] = make_sec(buffer);
							markerIndex++;

						}

					}
					count++;
				}
			}
			if (header != null && "".equals(header)) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private char make_char(String v) {

		char charEx = (char) Integer.parseInt(v, 16);
		buffer = "";
		return charEx;
	}

	/**
	 * Reads four bytes lowest first, weighted by powers of 255, so 01 01 00 00 gives 1 + 255 =
	 * 256. It clears buffer so the next field starts empty.
	 */
	private int make_sec(String v) {

		buffer = "";
		int[] size = { Integer.parseInt(v.substring(0, 2), 16),
				Integer.parseInt(v.substring(2, 4), 16),
				Integer.parseInt(v.substring(4, 6), 16),
				Integer.parseInt(v.substring(6), 16) };
		int sec = 0;
		sec += size[0]; // LSB
		sec += size[1] * 255;
		sec += size[2] * 255 * 255;
		sec += size[3] * 255 * 255 * 255;
		return sec;
	}

	/**
	 * Null if the data ends before the marker count is read.
	 */
	public int[] get_type() {
		return types;
	}

	public int[] get_time() {
		return times;
	}
}
