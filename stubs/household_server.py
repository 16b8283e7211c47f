#!/usr/bin/env python3
"""Stand-in for the household server, which is not part of this project: a small working
replacement that keeps households and their members in memory and answers the app's calls on
127.0.0.1:8000, as ../shared/SERVER-API.md describes. Run: python3 stubs/household_server.py"""
import json
import secrets
import string
from http.server import BaseHTTPRequestHandler, HTTPServer

households = {}  # invite code -> {"id", "name", "invite_code", "members"}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        if self.path == "/households":
            code = self.new_invite_code()
            households[code] = {"id": len(households) + 1, "name": body["name"], "invite_code": code,
                                "members": [body["creator_name"]]}
            self.answer(200, households[code])
        elif self.path == "/households/join":
            household = households.get(body["invite_code"])
            if household is None:
                self.answer(404, {"detail": "Invalid invite code"})
            else:
                household["members"].append(body["user_name"])
                self.answer(200, household)
        else:
            self.answer(404, {"detail": "Not Found"})

    @staticmethod
    def new_invite_code():
        while True:
            code = "".join(secrets.choice(string.ascii_uppercase + string.digits) for _ in range(6))
            if code not in households:
                return code

    def answer(self, status, data):
        payload = json.dumps({key: value for key, value in data.items() if key != "members"}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", 8000), Handler).serve_forever()
