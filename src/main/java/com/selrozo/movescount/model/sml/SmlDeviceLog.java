/*
 * Ties together a device, a header and the list of samples of one device log, read through
 * getters.
 */
package com.selrozo.movescount.model.sml;

import com.selrozo.movescount.util.xmlparser.XmlListProperty;

import java.util.List;

public class SmlDeviceLog {

    private SmlDevice Device;
    /**
     * The list is annotated with the wrapper name Samples.
     */
    @XmlListProperty(wrapperName = "Samples")
    private List<SmlSample> samples;
    private SmlHeader Header;

    public SmlDevice getDevice() {
        return Device;
    }

    public SmlHeader getHeader() {
        return Header;
    }

    public List<SmlSample> getSamples() {
        return samples;
    }

}
