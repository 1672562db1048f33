package us.evveno.android;

/**
 * The state a keyboard keeps across switches: its primary state (the function panels scrolled
 * away) and secondary state (shift), stored as "code:primary:secondary".
 */
public class KeyboardState {

    public int keyCode;
    public int primaryState;
    public int secondaryState;

    public KeyboardState(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Reads "code:primary:secondary"; missing or bad parts stay 0.
     */
    public KeyboardState(String data) {
        String[] parts = data.split(":");
        keyCode = parse(parts, 0);
        primaryState = parse(parts, 1);
        secondaryState = parse(parts, 2);
    }

    private static int parse(String[] parts, int index) {
        if (index < parts.length) {
            try {
                return Integer.parseInt(parts[index].trim());
            } catch (NumberFormatException e) {
                // stays 0
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return keyCode + ":" + primaryState + ":" + secondaryState;
    }
}
