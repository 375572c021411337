/*
 * Contract for a named value of type E, tagged by enum F, with change and required flags, an
 * options list, and hour and minute parts.
 */
package com.evvatro.driver;

import java.util.List;

public interface IChange<E,F extends Enum<F>> {
    String getName();
    E getValue();
    void setValue(E newValue);
    boolean isChanged();
    boolean isRequired();
    List<E> getOptionsList();
    void setOptionsList(List<E> newOptionsList);
    F getType();
    Long getHourValue();
    Long getMinuteValue();
}
