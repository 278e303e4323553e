/*
 * Response builder for assign-patient calls, using only the generic status, message and error
 * setters.
 */
package cg.cz.integration.client;

public class AssignPatientOutputBuilder extends GenericOutputBuilder {

}
