/*
 * Response builder for delete-patient calls, using only the generic status, message and error
 * setters.
 */
package cg.cz.integration.client;

public class DeletePatientOutputBuilder extends GenericOutputBuilder {

}
