/*
 * Carries the status of a request as an integer code with a message, both possibly null.
 */
package com.selrozo.movescount.model.sml;

public class SmlKomposti {

    private SmlRequestStatus RequestStatus;

    public SmlRequestStatus getRequestStatus() {
        return RequestStatus;
    }

    public static class SmlRequestStatus {

        private Integer Status;
        private String Message;

        public Integer getStatus() {
            return Status;
        }

        public String getMessage() {
            return Message;
        }

    }

}
