/*
 * Renders the claim history list page. It resolves the signed-in user's screen name to a loyalty
 * account and puts that account's policies in listPolicy for the filter. It also echoes the
 * policyNo, claimStatus, fromDate and toDate filters back to view.jsp. These are the same
 * parameters the detail portlet's back link carries, so the filters are restored when the user
 * returns from a claim. Errors are logged and the view is still rendered.
 */
package web.amfscp.claim.history.portlet;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.loyalty.dto.LoyaltyAccountDto;
import svc.amfscp.loyalty.dto.PolicyDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;

import web.amfscp.claim.history.constants.ClaimHistoryPortletKeys;

@Component(
	    immediate = true,
	    property = {"com.liferay.portlet.display-category=" +ClaimHistoryPortletKeys.CATEGORY,
	            "com.liferay.portlet.header-portlet-css=/css/main.css",
	            "com.liferay.portlet.instanceable=true",
	            "javax.portlet.display-name=" + ClaimHistoryPortletKeys.DISPLAY_NAME,
	            "javax.portlet.init-param.template-path=/",
	            "javax.portlet.init-param.view-template=/view.jsp",
	            "javax.portlet.name=" + ClaimHistoryPortletKeys.CLAIMHISTORY,
	            "javax.portlet.resource-bundle=content.Language",
	            "javax.portlet.security-role-ref=power-user,user",
	            "javax.portlet.version=3.0"
	    },
	    service = Portlet.class
	)
public class ClaimHistoryPortlet extends MVCPortlet{

	private static Log log = LogFactoryUtil.getLog(ClaimHistoryPortlet.class);
	SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy");

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {

		try {

			log.info("ClaimHistoryPortlet Start ......");

			ThemeDisplay themeDisplay = (ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			// The screen name, not the user ID, is the key for the loyalty account lookup.
			User user = themeDisplay.getUser();
			String userName = user.getScreenName();
			log.info("userName : "+userName);
			
			// The filters come from the original servlet request, so unnamespaced query parameters
			// such as those in the detail page's back link are read.
			HttpServletRequest request = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(renderRequest));
			
			String policyNo = request.getParameter("policyNo");
			String claimStatus = request.getParameter("claimStatus");
			String fromDate = request.getParameter("fromDate");
			String toDate = request.getParameter("toDate");
			
			log.info("policyNo : "+policyNo);

			LoyaltyAccountDto dto = LoyaltyLocalServiceUtil.getLoyaltyAccountByUsername(userName);

			// If no loyalty account matches the screen name, listPolicy is not set at all; the
			// view does not get an empty list.
			if(null != dto) {
				List<PolicyDto> list = LoyaltyLocalServiceUtil.getPolicyByUserId(dto.getUserId());

				renderRequest.setAttribute("listPolicy", list);
			}
			
			// A missing or empty filter is passed as an empty string, so the view never receives
			// null for these four attributes.
			renderRequest.setAttribute("policyNo", Validator.isNotNull(policyNo)?policyNo:"");
			renderRequest.setAttribute("claimStatus", Validator.isNotNull(claimStatus)?claimStatus:"");
			renderRequest.setAttribute("fromDate", Validator.isNotNull(fromDate)?fromDate:"");
			renderRequest.setAttribute("toDate", Validator.isNotNull(toDate)?toDate:"");

			log.info("ClaimHistoryPortlet End .....");

		}catch (Exception e) {
			log.error("Error While Rendering ClaimHistoryPortlet : "+e.getLocalizedMessage());
		}

		// Called outside the try, so view.jsp renders even when the lookups above failed.
		super.render(renderRequest, renderResponse);
	}

}
