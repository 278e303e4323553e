/*
 * Maps a function name from the request path to the poster that carries it out, passing each
 * poster the shared repository, caller and server it needs. For functions that read user or
 * patient data, inline data in the input JSON takes priority. CgmserverClientSideImpl.create
 * builds a local source from that data, and the shared server instance is used only when create
 * returns null.
 */
package cg.cz.integration;

import cg.cz.container.ICgmserver;
import cg.cz.integration.repository.IRepository;
import cg.cz.integration.server.meddi.IMeddiCaller;
import cg.cz.integration.server.meddi.posters.AssignPatientPoster;
import cg.cz.integration.server.meddi.posters.AssignWorkspacePoster;
import cg.cz.integration.server.meddi.posters.DeletePatientPoster;
import cg.cz.integration.server.meddi.posters.EnrollUserAndWorkspacePoster;
import cg.cz.integration.server.meddi.posters.GetDoctorPoster;
import cg.cz.integration.server.meddi.posters.GetPatientPoster;
import cg.cz.integration.server.meddi.posters.GetUserInvitationProposalPoster;
import cg.cz.integration.server.meddi.posters.ImportPatientPoster;
import cg.cz.integration.server.meddi.posters.OpenCalendarPoster;
import cg.cz.integration.server.meddi.posters.SendUserInvitationPoster;
import cg.cz.integration.server.meddi.posters.SetUserApiCodePoster;
import cg.cz.integration.server.meddi.posters.UpdatePatientPoster;

import org.json.JSONObject;

public class PosterFactory {
	private final IRepository repository;
	private final IMeddiCaller meddiCaller;
	private final ICgmserver cgmserver;

	public PosterFactory(IRepository repository, IMeddiCaller meddiCaller, ICgmserver cgmserver) {
		this.repository = repository;
		this.meddiCaller = meddiCaller;
		this.cgmserver = cgmserver;
	}

	public IPoster create(String function, ICgmHeaderParams cgmHeaderParams, JSONObject inputJson) {
		IPoster result;
		// The switch is case-sensitive and throws NullPointerException for a null function, for
		// example when the servlet path had fewer than two segments.
		switch (function) {
		case "opencalendar":
			result = new OpenCalendarPoster(repository, meddiCaller, inputJson);
			break;
		case "senduserinvitation":
			// When the request carries usersJson or patientJson, the poster gets a server built
			// from that data instead of the shared one.
			ICgmserver cgmserverLocal = CgmserverClientSideImpl.create(inputJson);
			result = new SendUserInvitationPoster(repository, meddiCaller, (cgmserverLocal != null)?cgmserverLocal:cgmserver, cgmHeaderParams, inputJson);
			break;
		case "assignpatient":
			// These three posters get only the repository and the input, with no caller or server.
			result = new AssignPatientPoster(repository, inputJson);
			break;
		case "assignworkplace":
			result = new AssignWorkspacePoster(repository, inputJson);
			break;
		case "setuserapicode":
			result = new SetUserApiCodePoster(repository, inputJson);
			break;
		case "createpatient":
		// Both names build the same poster with the same arguments, so createpatient and
		// enrollpatient behave identically here.
		case "enrollpatient":
			cgmserverLocal = CgmserverClientSideImpl.create(inputJson);
			result = new ImportPatientPoster(repository, meddiCaller, (cgmserverLocal != null)?cgmserverLocal:cgmserver, cgmHeaderParams, inputJson);
			break;
		case "enrolluserandworkspace":
			cgmserverLocal = CgmserverClientSideImpl.create(inputJson);
			result = new EnrollUserAndWorkspacePoster(repository, meddiCaller, (cgmserverLocal != null)?cgmserverLocal:cgmserver, cgmHeaderParams, inputJson);
			break;
		// Unlike the patient readers, getdoctor and deletepatient receive no ICgmserver, only the
		// header parameters.
		case "getdoctor":
			result = new GetDoctorPoster(repository, meddiCaller, cgmHeaderParams, inputJson);
			break;
		case "getpatient":
			cgmserverLocal = CgmserverClientSideImpl.create(inputJson);
			result = new GetPatientPoster(repository, meddiCaller, (cgmserverLocal != null)?cgmserverLocal:cgmserver, cgmHeaderParams, inputJson);
			break;
		case "getuserinvitationproposal":
			cgmserverLocal = CgmserverClientSideImpl.create(inputJson);
			result = new GetUserInvitationProposalPoster(repository, (cgmserverLocal != null)?cgmserverLocal:cgmserver, cgmHeaderParams, inputJson);
			break;
		case "updatepatient":
			cgmserverLocal = CgmserverClientSideImpl.create(inputJson);
			result = new UpdatePatientPoster(repository, meddiCaller, (cgmserverLocal != null)?cgmserverLocal:cgmserver, cgmHeaderParams, inputJson);
			break;
		case "deletepatient":
			result = new DeletePatientPoster(repository, meddiCaller, cgmHeaderParams, inputJson);
			break;
		default:
			// Callers receive null for any function name not listed above.
			result = null;
		}
		return result;
	}

}
