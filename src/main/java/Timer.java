/**
 * Holds a long time value and a public active flag; reset zeroes the value and clears the flag.
 */
final class Timer
{
    private long time;
    public boolean active;

    public Timer()
    {
        time   = 0L;
        active = false;
    }

    public final void setTime(long elapsedMs)
    {
        time = elapsedMs;
    }

    public final long getTime()
    {
        return time;
    }

    public final void reset()
    {
        time   = 0L;
        active = false;
    }
}
