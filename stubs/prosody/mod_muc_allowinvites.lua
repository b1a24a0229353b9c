-- The room configuration field muc#roomconfig_allowinvites (XEP-0045 10.2), which Prosody 0.12 shows only in a
-- room's disco#info and not in its configuration form; the app sets it when it configures an event's room
-- (XMPPService.configureRoom). It stands for Prosody's own "members may invite" setting.
module:hook("muc-config-form", function(event)
	table.insert(event.form, {
		name = "muc#roomconfig_allowinvites";
		type = "boolean";
		label = "Allow users to invite other users";
		value = event.room._data.allow_member_invites;
	});
end, 90-4);

module:hook("muc-config-submitted/muc#roomconfig_allowinvites", function(event)
	local allow = event.value and true or nil;
	if event.room._data.allow_member_invites ~= allow then
		event.room._data.allow_member_invites = allow;
		event.status_codes["104"] = true;
	end
end);
