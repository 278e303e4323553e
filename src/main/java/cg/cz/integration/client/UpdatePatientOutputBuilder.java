/*
 * Adds nothing to GenericOutputBuilder; it gives the patient update its own output type.
 */
package cg.cz.integration.client;

public class UpdatePatientOutputBuilder extends GenericOutputBuilder {

}
