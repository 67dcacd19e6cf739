-- The example app's main script, run by the engine stand-in as the engine runs an app's main.lua
-- (see README). It scans once, or on and on when the environment variable CONTINUOUS is set.
local barcode = require "plugin.barcode"

barcode.setDebugModeOn()

print("show returned", barcode.show{
	x = 160, y = 240, width = 200, height = 200,
	doNotHideOnFound = os.getenv("CONTINUOUS") ~= nil,
	listener = function(event)
		print("listener:", event.content, event.systemFormat)
	end,
})
