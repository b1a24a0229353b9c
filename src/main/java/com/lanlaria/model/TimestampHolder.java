package com.lanlaria.model;

import java.util.Date;

/**
 * Something listed by the time it was made, such as a backup.
 */
public interface TimestampHolder {

    Date getDate();
}
