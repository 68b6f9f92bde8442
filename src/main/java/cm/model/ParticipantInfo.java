/*
 * Empty model class, with no fields or methods.
 */
package cm.model;

public class ParticipantInfo {

}
