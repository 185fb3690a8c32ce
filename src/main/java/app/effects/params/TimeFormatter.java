/*
 * Formats a millisecond time as minutes and seconds, with optional hundredths or milliseconds,
 * into three reusable char buffers. setTimeMillis clamps negatives to zero and marks all three
 * buffers dirty when the value changes. Each getter rebuilds its own buffer only while it is
 * dirty. Getters hand out the shared buffer itself, so its text is overwritten by the next
 * rebuild. All public methods are synchronized on the instance.
 */
package app.effects.params;

public class TimeFormatter {
    private static final char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * The text occupies chars from position to the end of the array, so count always equals
     * chars.length minus position. reset moves position back to the end.
     */
    public static class TextBuffer {
        public int position;
        public int count;
        public char[] chars;

        TextBuffer(int capacity) {
            chars = new char[capacity];
            reset();
        }

        void reset() {
            position = chars.length;
            count = 0;
        }
    }

    public static String zeroText() {
        return "00:00:00";
    }

    /**
     * Starts at zero with all flags dirty, so the first call to a getter builds text for zero.
     */
    private long timeMillis;
    private boolean secondsDirty = true;
    private boolean millisDirty = true;
    private boolean hundredthsDirty = true;


    private final TextBuffer millisBuffer = new TextBuffer(50);
    private final TextBuffer hundredthsBuffer = new TextBuffer(50);
    private final TextBuffer secondsBuffer = new TextBuffer(50);

    private void updateSecondsText() {
        secondsBuffer.reset();

        // Minutes don't wrap at 60, so 3,725,000 ms gives 5 seconds and 62 minutes, formatted as
        // "62:05".
        long seconds = (timeMillis % (60 * 1000)) / 1000;
        long minutes = timeMillis / (60 * 1000);

        prependDigits(secondsBuffer, seconds, 2);
        prependChar(secondsBuffer, ':');
        prependDigits(secondsBuffer, minutes, 2);

        secondsDirty = false;
    }

    private void updateHundredthsText() {
        hundredthsBuffer.reset();
        // For 1234 ms this gives hundredths 23, seconds 1 and minutes 0, which format as
        // "00:01.23".
        long hundredths = (timeMillis % (1000)) / 10;
        long seconds = (timeMillis % (60 * 1000)) / 1000;
        long minutes = timeMillis / (60 * 1000);

        prependDigits(hundredthsBuffer, hundredths, 2);
        prependChar(hundredthsBuffer, '.');
        prependDigits(hundredthsBuffer, seconds, 2);
        prependChar(hundredthsBuffer, ':');
        prependDigits(hundredthsBuffer, minutes, 2);

        hundredthsDirty = false;
    }

    private void updateMillisText() {
        millisBuffer.reset();
        long millis = timeMillis % (1000);
        long seconds = (timeMillis % (60 * 1000)) / 1000;
        long minutes = timeMillis / (60 * 1000);

        prependDigits(millisBuffer, millis, 3);
        prependChar(millisBuffer, '.');
        prependDigits(millisBuffer, seconds, 2);
        prependChar(millisBuffer, ':');
        prependDigits(millisBuffer, minutes, 2);

        millisDirty = false;
    }


    private void prependChar(TextBuffer buffer, char c) {
        buffer.chars[--buffer.position] = c;
        ++buffer.count;
    }

    /**
     * Writes the lowest digit first while moving left. It pads with zeros up to digitCount but
     * keeps going while the value is above zero, so 123 minutes with a width of 2 still writes
     * "123".
     */
    private void prependDigits(TextBuffer buffer, long value, int digitCount) {
        int i = 0;
        do {
            buffer.chars[--buffer.position] = DIGITS[(int) (value % 10)];
            value /= 10;
            ++buffer.count;
            ++i;
        } while (i < digitCount || value > 0);
    }

    public synchronized TextBuffer getSecondsText() {
        if (secondsDirty) {
            updateSecondsText();
        }
        return secondsBuffer;
    }

    public synchronized TextBuffer getHundredthsText() {
        if (hundredthsDirty) {
            updateHundredthsText();
        }
        return hundredthsBuffer;
    }

    public synchronized TextBuffer getMillisText() {
        if (millisDirty) {
            updateMillisText();
        }
        return millisBuffer;
    }

    public synchronized void setTimeMillis(long milliSeconds) {
        milliSeconds = Math.max(0, milliSeconds);
        // An unchanged value leaves the flags alone, so the buffers aren't rebuilt.
        if (timeMillis != milliSeconds) {
            timeMillis = milliSeconds;
            millisDirty = true;
            secondsDirty = true;
            hundredthsDirty = true;
        }
    }
}
