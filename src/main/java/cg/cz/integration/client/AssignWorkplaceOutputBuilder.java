/*
 * Response builder for assign-workplace calls, using only the generic status, message and error
 * setters.
 */
package cg.cz.integration.client;

public class AssignWorkplaceOutputBuilder extends GenericOutputBuilder {

}
