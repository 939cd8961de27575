/**
 * Holds elapsed and period values, starting at 0 and 1000; constructor arguments are unused.
 */
final class Throttle {

    private int elapsed = 0;
    private int period = 1000;

    public Throttle(int thisModule, int topic, int op, int legacy) {
     }

}
