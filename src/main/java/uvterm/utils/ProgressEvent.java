package uvterm.utils;

/*
 * Progress of a transfer: the part done in percent and a text to show.
 */
public class ProgressEvent
{
    private int perc;
    private String text;

    public ProgressEvent(int perc, String text)
    {
        this.perc = perc;
        this.text = text;
    }

    public int getPerc() { return perc; }

    public String getText() { return text; }
}
