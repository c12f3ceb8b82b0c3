/*
 * Plain public fields with no methods, so each stays null until the global list's parser sets it.
 */
package clean.jharkhand.asha.model;

/**
 * One row of the global complaint list, as GlobalComplaintListActivity parses it.
 */
public class Complaint2 {
    public String message;
    public String address;
    public String date;
    public String mobileNumber;
    public String status;
    public String id;
    public String imageUrl;
}
