/*
 * Holds one student's profile as plain strings, each private field paired with a getter and a
 * setter that only read or write it, with no checks, defaults or conversion. Every field stays
 * null until its setter runs, and a getter returns exactly what was last set. Code that fills a
 * row calls the setters one by one, and code that shows it calls the getters, so both sides must
 * use the method names exactly as written. StudentContact extends this class with one more field.
 */
package com.example.pandian.designschoolbus;

/**
 * One student's full profile row, filled by StudentContectDetails and shown by
 * StudentContactAdapter.
 */
public class Student {
    /**
     * None of these fields is final, so setting a field again overwrites it; nothing here keeps
     * two fields in step with each other.
     */
    private String name, description, dob, country, height, spouse, another, fathermail;
    private String children, motherphno, motheranotherphno, mothermailid, nanniname, sisname;
    /**
     * The setters for these fields use all-lower-case names (setpickuplocation, setvilla,
     * setbilding, setlocation, setmakani), and their getters don't all follow one casing, so a
     * caller must match each name as it stands.
     */
    private String pickuplocation, villa, building, location, makani;
    /**
     * These are kept as text exactly as given; nothing in this class loads, resolves or checks
     * them.
     */
    private String image, imagefather, imagemother, imagenanni, imagesis;
    /**
     * The getters and setters for these four keep the field names' casing after get or set, as in
     * getmBusNo and setaBusNo.
     */
    private String mBAname, aBAname, mBusNo, aBusNo;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }

    public String getSpouse() { return spouse; }
    public void setSpouse(String spouse) { this.spouse = spouse; }

    public String getAnother() { return another; }
    public void setAnother(String another) { this.another = another; }

    public String getFathermail() { return fathermail; }
    public void setFathermail(String fathermail) { this.fathermail = fathermail; }

    public String getChildren() { return children; }
    public void setChildren(String children) { this.children = children; }

    public String getMotherphno() { return motherphno; }
    public void setMotherphno(String motherphno) { this.motherphno = motherphno; }

    public String getMotheranotherphno() { return motheranotherphno; }
    public void setMotheranotherphno(String motheranotherphno) { this.motheranotherphno = motheranotherphno; }

    public String getMothermailid() { return mothermailid; }
    public void setMothermailid(String mothermailid) { this.mothermailid = mothermailid; }

    public String getNanniname() { return nanniname; }
    public void setNanniname(String nanniname) { this.nanniname = nanniname; }

    public String getSisname() { return sisname; }
    public void setSisname(String sisname) { this.sisname = sisname; }

    /**
     * getPickUpLocation and setpickuplocation work on the same pickuplocation field, even though
     * their names are cased differently.
     */
    public String getPickUpLocation() { return pickuplocation; }
    public void setpickuplocation(String pickuplocation) { this.pickuplocation = pickuplocation; }

    public String getVilla() { return villa; }
    public void setvilla(String villa) { this.villa = villa; }

    /**
     * setbilding writes the building field that getbuilding returns.
     */
    public String getbuilding() { return building; }
    public void setbilding(String building) { this.building = building; }

    public String getlocation() { return location; }
    public void setlocation(String location) { this.location = location; }

    public String getmakani() { return makani; }
    public void setmakani(String makani) { this.makani = makani; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getImagefather() { return imagefather; }
    public void setImagefather(String imagefather) { this.imagefather = imagefather; }

    public String getImagemother() { return imagemother; }
    public void setImagemother(String imagemother) { this.imagemother = imagemother; }

    public String getImagenanni() { return imagenanni; }
    public void setImagenanni(String imagenanni) { this.imagenanni = imagenanni; }

    public void setImagesis(String imagesis) { this.imagesis = imagesis; }

    public String getmBAname() { return mBAname; }
    public void setmBAname(String mBAname) { this.mBAname = mBAname; }

    public String getaBAname() { return aBAname; }
    public void setaBAname(String aBAname) { this.aBAname = aBAname; }

    public String getmBusNo() { return mBusNo; }
    public void setmBusNo(String mBusNo) { this.mBusNo = mBusNo; }

    public String getaBusNo() { return aBusNo; }
    public void setaBusNo(String aBusNo) { this.aBusNo = aBusNo; }
}
