package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for a response bean of the vendor's activation web-service client (no registry serves
 * it): the people named on an entitlement. Called members only.
 */
public class MWAGetPeopleResponse extends MWAResponse {

    private int totalCount;
    private ArrayOfMWAEntitledPerson people;

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayOfMWAEntitledPerson getPeople() {
        return people;
    }
}
