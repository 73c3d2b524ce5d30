package cma.seminal;

/** A spinner item: the name it shows and the id behind it. */
public class MatchIDByString {
    public String StringItem;
    public int StringID;

    public MatchIDByString(String StringItem, int StringID) {
        this.StringItem = StringItem;
        this.StringID = StringID;
    }

    @Override
    public String toString() {
        return StringItem;
    }
}
