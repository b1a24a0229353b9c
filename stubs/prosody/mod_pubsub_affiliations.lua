-- Answers a user's request for its own affiliations on the pubsub service (XEP-0060 5.7: <pubsub><affiliations/></pubsub>),
-- which Prosody 0.12's mod_pubsub leaves unanswered; the app reads them at login (XMPPService.updateAdministrators).
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;

local xmlns_pubsub = "http://jabber.org/protocol/pubsub";
local pubsub = module:depends("pubsub");

-- Fired only for what mod_pubsub did not handle itself
module:hook("iq-get/host/"..xmlns_pubsub..":pubsub", function (event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1]:get_child("affiliations");
	if not query then return; end
	local jid = jid_bare(stanza.attr.from);
	local reply = st.reply(stanza):tag("pubsub", { xmlns = xmlns_pubsub }):tag("affiliations", { node = query.attr.node });
	for name, node in pairs(pubsub.get_service().nodes) do
		local affiliation = node.affiliations[jid];
		if affiliation and (query.attr.node == nil or query.attr.node == name) then
			reply:tag("affiliation", { node = name, affiliation = affiliation }):up();
		end
	end
	origin.send(reply);
	return true;
end);
