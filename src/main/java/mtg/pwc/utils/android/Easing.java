package mtg.pwc.utils.android;

/**
 * An easing curve: the value between start and start + end at time, out of duration.
 */
public interface Easing {

    public double easeOut(double time, double start, double end, double duration);

    public double easeIn(double time, double start, double end, double duration);

    public double easeInOut(double time, double start, double end, double duration);
}
