package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for the people list of the vendor's activation web-service client (no registry serves
 * it). Called members only.
 */
public class ArrayOfMWAEntitledPerson {

    private MWAEntitledPerson[] people;

    public MWAEntitledPerson[] getPeople() {
        return people;
    }
}
