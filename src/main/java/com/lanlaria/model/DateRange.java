package com.lanlaria.model;

import java.util.Date;

/**
 * A span of dates used to filter events; either end may be null.
 */
public class DateRange {

    private final Date start;
    private final Date endDate;

    public DateRange(Date start, Date endDate) {
        this.start = start;
        this.endDate = endDate;
    }

    public Date getStart() {
        return start;
    }

    public Date getEndDate() {
        return endDate;
    }
}
