/*
 * Contract exposing two integer ids and an explicitly redeclared toString.
 */
package com.evvatro.driver;

public interface IResource {

    public int getId();
    public int getOFF_Id();
    @Override
    public String toString();
}
