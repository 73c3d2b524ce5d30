package cma.seminal;

/** The signed-in user, as the USER_DETAIL table keeps it. */
public class UserDetailEntity {
    public int RegistrationID;
    public String hasLoggedIn, PASSWORD, FullName, EmailID, MOBILENO, CityID, CityName, ProfileImage;
    public String AURL, IURL, OURL, LV, CV, WURL, PURL, UURL, PLURL, IOURL, EHURL;
    public String OTPVerification, NewUser, ImageURL;
}
