/*
 * Plain field holder filled from one JSON object, where "complaint_message" goes to message and
 * "images" to imageUrl.
 */
package clean.jharkhand.asha.model;

/**
 * One row of the logged-in user's complaints, as ComplaintsListActivity parses it.
 */
public class Complaint {
    public String message;
    public String status;
    public String date;
    public String address;
    public String id;
    public String imageUrl;
}
