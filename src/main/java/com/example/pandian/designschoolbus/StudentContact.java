package com.example.pandian.designschoolbus;

/**
 * The student's profile as the welcome screen (Studentdetails) reads it and
 * StudentfullContactAdapter shows it: the full profile with the sibling's name.
 */
public class StudentContact extends Student {
    private String sisnam;

    public void setSisnam(String sisnam) { this.sisnam = sisnam; }
}
