/*
 * Cubic easing curves that map elapsed time to a value, where end acts as the total change added
 * to start; e.g. easeIn at half the duration gives start + 0.125 × end.
 */
package mtg.pwc.utils.android;

public class Cubic implements Easing {

    public Cubic() {
    }

    public double easeOut(double time, double start, double end, double duration) {
        return end * ((time = time/duration - 1) * time * time + 1) + start;
    }

    public double easeIn(double time, double start, double end, double duration) {
        return end * (time /= duration) * time * time + start;
    }

    public double easeInOut(double time, double start, double end, double duration) {
        if ((time /= duration / 2) < 1) {
            return end / 2 * time * time * time + start;
        } else {
            return end / 2 * ((time -= 2) * time * time + 2) + start;
        }
    }

}
