package app.dravevo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds its own page list and channel table. getPages hands out a copy, so callers cannot change
 * the list behind it; replacePages is the only way to change it. dirty starts false.
 */
public class GalnezoCache {

    public final int loggerId;
    
    private ArrayList<Integer> pages = new ArrayList<>();
    private boolean dirty;
    private boolean locked;

    public final boolean autoStart;
    public final boolean repeat;
    public final int timeout;
    public final int retries;
    public final int interval;
    public final int offset;
    public final boolean strict;
    public final boolean active;
    public final int limit;
    public final int count;
    public int mode;
    public final int priority;
    public final int channel;
    public final int index;    
    public final ChannelTable channelTable;
    public final int startFrequency;
    public final int stopFrequency;
    
    /**
     * Constructs a cache object from the given settings. The start and stop
     * frequencies are taken from the first channel of the channel table, and
     * the channel table is copied.
     */
    public GalnezoCache(ArrayList<Integer> pages, int loggerId, boolean autoStart, boolean repeat, 
            int timeout, int retries, int interval, 
            int offset, ChannelTable channelTable, 
            boolean active, boolean strict, int limit, 
            int count, int mode, int priority, int channel, int index) {
        // Setup collection and counts
        this.pages.addAll(pages);
        this.loggerId = loggerId;
        // Measurement configuration
        this.autoStart = autoStart;
        this.repeat = repeat;
        this.timeout = timeout;
        this.retries = retries;
        this.interval = interval;
        this.offset = offset;
        // channelTable must not be null and must have a channel 0. Its range sets startFrequency
        // and stopFrequency.
        ChannelSettings channel0 = channelTable.getChannel(0);
        this.startFrequency = channel0.getStartFrequency();
        this.stopFrequency = channel0.getStopFrequency();
        this.strict = strict;
        this.active = active;
        this.limit = limit;
        this.count = count;
        this.mode = mode;
        this.priority = priority;
        this.channel = channel;
        this.index = index;
        // Channel settings
        this.channelTable = new ChannelTable(channelTable);
    }
    
    /**
     * Constructs a cache object whose mode is built from a low nibble and a
     * high nibble.
     */
    public GalnezoCache(ArrayList<Integer> pages, int loggerId, boolean autoStart, boolean repeat, 
            int timeout, int retries, int interval, 
            int offset, ChannelTable channelTable, 
            boolean active, boolean strict, int limit, 
            int count, int lowNibble, int priority, int channel, int highNibble, int index) {
        this(pages, loggerId, autoStart, repeat, timeout, retries, interval, offset, 
            channelTable, active, strict, limit, 
            count, lowNibble, priority, channel, index);
        // Overwrites the mode set by the delegated constructor. Only four bits of each nibble are
        // kept. Example: low 0x3 and high 0x2 give 0x23; a low of 0x13 keeps only 0x3.
        mode = (lowNibble&0x0F) + ((highNibble << 4)&0xF0); 
    }
    
    /**
     * Constructs a cache object with fixed timing settings and a mode built
     * from a low nibble and a high nibble. {@code isEV21} sets the locked flag.
     */
    public GalnezoCache(ArrayList<Integer> pages, int loggerId, ChannelTable channelTable, 
            boolean active, boolean strict, int limit, int count, int lowNibble,
            int priority, int channel, int highNibble, boolean isEV21) {
        // Setup collection and counts
        this.pages.addAll(pages);
        this.loggerId = loggerId;
        // Measurement configuration
        this.autoStart = false;
        this.repeat = false;
        // Fixed defaults for this form: no auto start, no repeat, index 0.
        this.timeout = 3000;
        this.retries = 2;
        this.interval = 30;
        this.offset = 0;
        ChannelSettings channel0 = channelTable.getChannel(0);
        this.startFrequency = channel0.getStartFrequency();
        this.stopFrequency = channel0.getStopFrequency();
        this.active = active;
        this.strict = strict;
        this.limit = limit;
        this.count = count;
        this.mode = (lowNibble&0x0F) + ((highNibble << 4)&0xF0); 
        this.priority = priority;
        this.channel = channel;
        this.index = 0;
        // Channel settings
        this.channelTable = new ChannelTable(channelTable);
        this.locked = isEV21;
    }
    
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public ArrayList<Integer> getPages() {
        // Returns a copy; changing it does not change this cache.
        return new ArrayList<Integer>(pages);
    }

    public void replacePages(Collection<Integer> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
    }
    
}
