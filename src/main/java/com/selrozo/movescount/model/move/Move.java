/*
 * Groups the header, samples and track of one move into one object, filled either through the
 * setters or all at once from a MoveData that also serves as the header.
 */
package com.selrozo.movescount.model.move;

import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.MoveTrack;

public class Move {

    private MoveHeader header;

    private MoveSamples samples;

    private MoveTrack track;

    public void setHeader(MoveHeader header) {
        this.header = header;
    }

    public void setSamples(MoveSamples samples) {
        this.samples = samples;
    }

    public void setTrack(MoveTrack track) {
        this.track = track;
    }

    public Move() {
    }

    public MoveHeader getHeader() {
        return header;
    }

    public MoveSamples getSamples() {
        return samples;
    }

    public MoveTrack getTrack() {
        return track;
    }

    /**
     * A null argument throws NullPointerException when its Samples field is read.
     */
    public Move(MoveData header) {
        this.header = header;
        this.samples = header.Samples;
        this.track = header.Track;
    }
}
