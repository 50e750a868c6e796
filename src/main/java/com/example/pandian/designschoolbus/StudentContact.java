package com.example.pandian.designschoolbus;

/**
 * The student's profile as the welcome screen (Studentdetails) reads it and
 * StudentfullContactAdapter shows it.
 */
public class StudentContact {
    private String name, description, dob, country, height, spouse, fathermail, children;
    private String motherphno, mothermailid, nanniname, sisname, sisnam;
    private String image, imagefather, imagemother, imagenanni, imagesis;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public void setHeight(String height) { this.height = height; }

    public void setSpouse(String spouse) { this.spouse = spouse; }

    public void setFathermail(String fathermail) { this.fathermail = fathermail; }

    public void setChildren(String children) { this.children = children; }

    public void setMotherphno(String motherphno) { this.motherphno = motherphno; }

    public void setMothermailid(String mothermailid) { this.mothermailid = mothermailid; }

    public void setNanniname(String nanniname) { this.nanniname = nanniname; }

    public void setSisname(String sisname) { this.sisname = sisname; }

    public void setSisnam(String sisnam) { this.sisnam = sisnam; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public void setImagefather(String imagefather) { this.imagefather = imagefather; }

    public void setImagemother(String imagemother) { this.imagemother = imagemother; }

    public void setImagenanni(String imagenanni) { this.imagenanni = imagenanni; }

    public void setImagesis(String imagesis) { this.imagesis = imagesis; }
}
