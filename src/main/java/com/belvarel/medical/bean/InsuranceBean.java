/*
 * Holds one insurance record whose fields are never reassigned after construction: both
 * constructors fill all eleven fields and the class has only getters, so an edited record needs a
 * new object.
 */
package com.belvarel.medical.bean;

/**
 * One row of the INSURANCE table: the patient, the card's numbers and the three pictures (stored
 * as image bytes, null when none was taken).
 */
public class InsuranceBean {

    private int id;
    private String name;
    /**
     * The date of birth stays the text it was given; nothing here parses or checks it.
     */
    private String dob;
    private String insuranceCarrier;
    private String groupNumber;
    private String memberNumber;
    private String phoneNumber;
    private String notes;
    /**
     * The three photo arrays are stored and returned by reference, not copied, so writing into an
     * array obtained from a getter changes this bean's bytes.
     */
    private byte[] userPhoto;
    private byte[] cardFrontPhoto;
    private byte[] cardBackPhoto;

    /**
     * For the list, which reads only the patient's picture.
     */
    public InsuranceBean(int id, String name, String dob, String insuranceCarrier, String groupNumber,
            String memberNumber, String phoneNumber, String notes, byte[] userPhoto) {
        // Passes null for both card photos, so beans built this way answer null from
        // getCardFrontPhoto and getCardBackPhoto.
        this(id, name, dob, insuranceCarrier, groupNumber, memberNumber, phoneNumber, notes, userPhoto, null, null);
    }

    /**
     * Takes the arguments in field order and checks none of them, so null strings or arrays reach
     * the getters as given.
     */
    public InsuranceBean(int id, String name, String dob, String insuranceCarrier, String groupNumber,
            String memberNumber, String phoneNumber, String notes, byte[] userPhoto, byte[] cardFrontPhoto,
            byte[] cardBackPhoto) {
        this.id = id;
        this.name = name;
        this.dob = dob;
        this.insuranceCarrier = insuranceCarrier;
        this.groupNumber = groupNumber;
        this.memberNumber = memberNumber;
        this.phoneNumber = phoneNumber;
        this.notes = notes;
        this.userPhoto = userPhoto;
        this.cardFrontPhoto = cardFrontPhoto;
        this.cardBackPhoto = cardBackPhoto;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDOB() {
        return dob;
    }

    public String getInsuranceCarrier() {
        return insuranceCarrier;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getNotes() {
        return notes;
    }

    public byte[] getUserPhoto() {
        return userPhoto;
    }

    public byte[] getCardFrontPhoto() {
        return cardFrontPhoto;
    }

    public byte[] getCardBackPhoto() {
        return cardBackPhoto;
    }
}
