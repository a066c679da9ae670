package net.ralnetra.raysurvey.ui.base
