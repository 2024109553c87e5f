/*
 * Holds a cloned copy of a schedule array and renders its first four eight-slot rows as text.
 */
package app.dravevo;

public class ScheduleTable {

	int[] rows;

	public ScheduleTable(int[] values) {
		rows = values.clone();
	}

	public String formatRow(int row) {
		if (row >= 0 && row < 4) {
			int offset = row * 8;
			// A row holds a low-byte-first 16-bit type and minutes of day, then four single-slot
			// ids; time slots 126 and 1 give 382, shown as 06:22.
			int type = rows[offset] + rows[offset + 1] * 256;
			int time = rows[offset + 2] + rows[offset + 3] * 256;
			int hour = time / 60;
			int minute = time % 60;

			int nameId = rows[offset + 4];
			int xParamId = rows[offset + 5];
			int xRecordId = rows[offset + 6];
			int yParamId = rows[offset + 7];

			return String.format("%02d. %02d:%02d %02d %02d %02d %02d", type, hour, minute, nameId, xParamId, xRecordId, yParamId);
		}

		// Rows outside 0 to 3 give an empty string.
		return "";
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < 4; i++) {
			builder.append("{" + formatRow(i) + "}");
		}

		return builder.toString();
	}
}
